/*
 * Sends an order request built from an OrderBean and converts the server's JSON reply into an
 * OrderMsgResponse for the caller's callback. Success and error replies are decoded the same way.
 * A reply that does not decode as an OrderRsp becomes a failure with RetCode 1001 and a localized
 * message. The callback is called once per reply, and callers such as AliPayHandler branch on
 * RetCode.
 */
package com.fentenix.pay.channel.alipay;

import android.content.Context;

import com.fentenix.network.NetworkCallback;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.OrderRsp;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.AppLog;

import org.json.JSONObject;

public class OnOrder {
	private static final String TAG = OnOrder.class.getSimpleName();

	/**
	 * Throws IllegalArgumentException for a null orderBean or callback before any request is sent;
	 * orderBean.getPayChannel() must also be non-null because its PayType is read.
	 */
	final void requestOrder(final Context context ,  final   OrderBean orderBean , final AbstractAsyncTask.Callback callback){
		// 参数校验
		if (orderBean == null ) {
			throw new IllegalArgumentException("order params is invalid");
		}
		if (callback == null) {
			throw new IllegalArgumentException("order callback is invalid");
		}
		OrderReq order = new OrderReq(orderBean.getPayChannel().PayType,orderBean.getPayInfo(),orderBean.getFeeID(),orderBean.getFinalPayPrice(),
				orderBean.getIgnoreLast(),	orderBean.getPayPwd(),orderBean.getTransID());
		AppLog.debug(order.toString());
		HttpReqTask.getInstance().order(order, new NetworkCallback() {

			@Override
			public final void dismissPD() {
				
			}

			@Override
			public final void onError(JSONObject json) {
				AppLog.error("订单请求响应onError回调!!!");
				// The error body is decoded the same way as a success; one that is not an order
				// response is answered as onPostExeute answers one.
				OrderRsp rsp = Response.decodeJson(OrderRsp.class,
						json);
				if (rsp == null) {
					// A non-order error body is decoded again there, fails again, and so reaches
					// the 1001 branch.
					onPostExeute(json);
					return;
				}
				OrderMsgResponse mOrderMsg = new OrderMsgResponse();
				{
					// Without OrderInfo, OrderID, PayChannel_child and PayParam are left unset, so
					// AliPayHandler sees no PayParam or order ID.
					if (rsp.getOrderInfo() != null) {
						mOrderMsg.OrderID = rsp.getOrderInfo().OrderID;
						mOrderMsg.PayChannel_child = rsp.getOrderInfo().payChannel;
						mOrderMsg.PayParam = rsp.getOrderInfo().PayParam;
					}
					if(rsp.getView()!=null){
						mOrderMsg.view_Schema = rsp.getView();
					}
					mOrderMsg.RetCode = rsp.getmHeader().RetCode;
					mOrderMsg.ErrorMsg = rsp.getmHeader().ErrMsg;
				}
				// PayInfo is echoed from the request so the caller can pass it on to onOrderFail.
				mOrderMsg.PayInfo = orderBean.getPayInfo();
				AppLog.error(mOrderMsg.ErrorMsg);
				if (callback != null) {
					callback.onCallback(mOrderMsg);
				}
			}

			@Override
			public final void onPreExecute() {
			}

			@Override
			public final void onPostExeute(JSONObject json) {
				OrderRsp rsp = Response.decodeJson(OrderRsp.class,json);

				if(rsp!=null){
					OrderRsp orderRsp = rsp;
					OrderMsgResponse mOrderMsg = new OrderMsgResponse();
					if (orderRsp.getOrderInfo() != null) {
						mOrderMsg.OrderID = orderRsp.getOrderInfo().OrderID;
						mOrderMsg.PayChannel_child = orderRsp.getOrderInfo().payChannel;
						mOrderMsg.PayParam = orderRsp.getOrderInfo().PayParam;
					}
					if(orderRsp.getView() != null){
						mOrderMsg.view_Schema = orderRsp.getView();
					}
					mOrderMsg.RetCode = orderRsp.getmHeader().RetCode;
					mOrderMsg.ErrorMsg = orderRsp.getmHeader().ErrMsg;
					mOrderMsg.PayInfo = orderBean.getPayInfo();
					
					if (callback != null) {
						callback.onCallback(mOrderMsg);
					}
				}else{
					AppLog.error("订单请求响应为空或者CmdID不对!!!");
					OrderMsgResponse mOrderMsg = new OrderMsgResponse();
					AppLog.error("消息格式错误.json=["+json.toString()+"]非下单协议");
					// 1001 marks a reply that is not an order response; PayInfo is not copied in
					// this branch.
					mOrderMsg.RetCode = 1001;
					mOrderMsg.ErrorMsg = ResourceLookup.getString(context, "ipay_common_pay_fail");
					if (callback != null) {
						callback.onCallback(mOrderMsg);
					}
				}
			}
		});
	}
}
