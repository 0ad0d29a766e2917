/*
 * Builds an order request from an OrderBean, sends it through the shared HttpReqTask and converts
 * what comes back into an OrderMsgResponse for the caller's callback. The request type depends on
 * the bean's balance_a. A reply that decodes as OrderRsp has its order info, view and header
 * copied across, and the bean's own pay info is attached. A reply that does not decode becomes a
 * failure with code 1001 and a localized message.
 */
package com.fentenix.pay.channel.fentenix;

import android.content.Context;

import com.fentenix.network.NetworkCallback;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.ComboOrderReq;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.OrderRsp;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.AppLog;

import org.json.JSONObject;

public class OnOrder {
	private static final String TAG = OnOrder.class.getSimpleName();

	/**
	 * Both arguments are checked first, so a null order or callback throws
	 * IllegalArgumentException before anything is sent.
	 */
	final void requestOrder(final Context context, final OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
		if (orderBean == null)
			throw new IllegalArgumentException("order params is invalid");
		if (callback == null)
			throw new IllegalArgumentException("order callback is invalid");

		OrderReq orderReq = null;
		// A positive balance_a sends a ComboOrderReq carrying that amount: for example, 500 gives
		// a combo request with 500. Zero or a negative value sends a plain OrderReq with the same
		// other fields.
		if(orderBean.getBalance_a()>0){
			orderReq = new ComboOrderReq(orderBean.getPayChannel().PayType, orderBean.getPayInfo(),
					orderBean.getFeeID(), orderBean.getFinalPayPrice(), orderBean.getIgnoreLast(),
					orderBean.getPayPwd(), orderBean.getTransID(), orderBean.getBalance_a());
		}else{
			orderReq = new OrderReq(orderBean.getPayChannel().PayType, orderBean.getPayInfo(),
					orderBean.getFeeID(), orderBean.getFinalPayPrice(), orderBean.getIgnoreLast(),
					orderBean.getPayPwd(), orderBean.getTransID());
		}
		AppLog.debug(orderReq.toString());
		HttpReqTask.getInstance().order(orderReq, new NetworkCallback() {
			// Left empty; FenteNixHandler shows and dismisses its own loading dialog.
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onPostExeute(JSONObject json) {
				OrderRsp orderRsp = Response.decodeJson(OrderRsp.class, json);
				if (orderRsp != null) {
					OrderMsgResponse response = new OrderMsgResponse();
					if (orderRsp.getOrderInfo() != null) {
						response.OrderID = orderRsp.getOrderInfo().OrderID;
						response.PayChannel_child = orderRsp.getOrderInfo().payChannel;
						response.PayParam = orderRsp.getOrderInfo().PayParam;
					}
					if (orderRsp.getView() != null) {
						response.view_Schema = orderRsp.getView();
					}
					response.RetCode = orderRsp.getmHeader().RetCode;
					response.ErrorMsg = orderRsp.getmHeader().ErrMsg;
					// PayInfo is copied from the order being placed, not from the server reply.
					response.PayInfo = orderBean.getPayInfo();

					if (callback != null)
						callback.onCallback(response);
				} else {
					AppLog.info("订单请求响应为空或者CmdID不对!!!");

					OrderMsgResponse response = new OrderMsgResponse();
					AppLog.info("消息格式错误.json=[" + json.toString() + "]非下单协议");
					// No OrderID is set here, so FenteNixHandler reports this failure with an
					// empty order ID.
					response.RetCode = 1001;
					response.ErrorMsg = ResourceLookup.getString(context, "ipay_common_pay_fail");
					
					if (callback != null)
						callback.onCallback(response);
				}
				
			}
			@Override
			public void onError(JSONObject json) {
				AppLog.info("订单请求响应onError回调!!!");
				OrderRsp orderRsp =  Response.decodeJson(OrderRsp.class, json);
				// Not an order response: answered as onPostExeute answers one.
				if (orderRsp == null) {
					onPostExeute(json);
					return;
				}
				// From here the mapping matches the decoded branch of onPostExeute, so the caller
				// sees no difference between an error reply and a normal reply that carries the
				// same header code.
				OrderMsgResponse response = new OrderMsgResponse();
				if (orderRsp.getOrderInfo() != null) {
					response.OrderID = orderRsp.getOrderInfo().OrderID;
					response.PayChannel_child = orderRsp.getOrderInfo().payChannel;
					response.PayParam = orderRsp.getOrderInfo().PayParam;
				}
				if (orderRsp.getView() != null) {
					response.view_Schema = orderRsp.getView();
				}
				response.RetCode = orderRsp.getmHeader().RetCode;
				response.ErrorMsg = orderRsp.getmHeader().ErrMsg;
				response.PayInfo = orderBean.getPayInfo();
				AppLog.info(response.ErrorMsg);
				if (callback != null)
					callback.onCallback(response);
			}
			@Override
			public void dismissPD() {
			}
			
		});
	}
}
