/*
 * Sends a server order request built from an OrderBean and reduces every answer to a single
 * OrderMsgResponse handed to the caller's callback. requestOrder rejects null arguments, builds an
 * OrderReq and passes a NetworkCallback to the shared HttpReqTask. Both the success and the error
 * path decode the JSON into OrderRsp and copy the order ID, child channel, pay parameter, view,
 * header code and message. A body that does not decode as an order response becomes a response
 * with RetCode 1001 and the generic pay-fail text.
 */
package com.fentenix.pay.channel.uppay;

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

public class OnOrder{
	private static final String TAG = OnOrder.class.getSimpleName();

	public OnOrder(){
	}
	
	/**
	 * Argument checks throw before any network work, so a bad call never sends a request.
	 */
	final void requestOrder(final Context context ,final OrderBean orderBean,
			final AbstractAsyncTask.Callback callback) {
		if(orderBean == null){
			throw new IllegalArgumentException("order params is invalid"); 
		}
		
		if(callback == null){
			throw new IllegalArgumentException("order callback is invalid"); 
		}
		// getPayChannel() must be non-null, since its PayType is read directly.
		final OrderReq req = new OrderReq(orderBean.getPayChannel().PayType,
				  orderBean.getPayInfo(),
				  orderBean.getFeeID(),
				  orderBean.getFinalPayPrice(),
				  orderBean.getIgnoreLast(),
				  orderBean.getPayPwd(),
				  orderBean.getTransID());
        AppLog.info(req.toString());

		HttpReqTask.getInstance().order(req, new NetworkCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExeute(JSONObject json) {
				// The log in the else branch treats a null decode as an empty response or a wrong
				// CmdID.
				OrderRsp order = Response.decodeJson(OrderRsp.class,
						json);
				//CmdID有错误创建一个订单，并封装err，走失败回调
				if (order != null){
					OrderMsgResponse response = new OrderMsgResponse();
					// Order info and view are optional and leave their fields at defaults when
					// absent, but the header is dereferenced, so a decoded response must carry
					// one.
					if(order.getOrderInfo()!=null){
						response.OrderID = order.getOrderInfo().OrderID;	    		
					    response.PayChannel_child = order.getOrderInfo().payChannel;
					    response.PayParam = order.getOrderInfo().PayParam;
					}
					if(order.getView()!= null){
						response.view_Schema = order.getView();
					}
					response.RetCode = order.getmHeader().RetCode;
					response.ErrorMsg = order.getmHeader().ErrMsg;
					// PayInfo is echoed from the request, not taken from the server reply.
					response.PayInfo = orderBean.getPayInfo();
					if (callback != null){
						callback.onCallback(response);
					}
				}else{
					AppLog.debug("订单请求响应为空或者CmdID不对!!!");
					OrderMsgResponse response = new OrderMsgResponse();
					AppLog.debug("消息格式错误.json=["+json.toString()+"]非下单协议");
					//RetCode值为1001
					response.RetCode = 1001;
					// With no OrderID and code 1001, UpPayHandler keeps an empty order ID and,
					// since 1001 is neither 0 nor 6110 to 6112, reports onOrderFail.
					response.ErrorMsg = ResourceLookup.getString(context, "ipay_common_pay_fail");
					if (callback != null){
						callback.onCallback(response);
					}
				}
				
			}

			@Override
			public void onError(JSONObject json) {
				AppLog.debug("订单请求响应onError回调!!!");
				OrderRsp order = Response.decodeJson(OrderRsp.class,
						json);
				// Not an order response: answered as onPostExeute answers one.
				if (order == null) {
					onPostExeute(json);
					return;
				}
				// A decodable error body is copied exactly like a success body, so the caller
				// tells them apart only by RetCode.
				OrderMsgResponse response = new OrderMsgResponse();
				if(order.getOrderInfo()!=null){
					response.OrderID = order.getOrderInfo().OrderID;	    		
				    response.PayChannel_child = order.getOrderInfo().payChannel;
				    response.PayParam = order.getOrderInfo().PayParam;
				}
				if(order.getView()!= null){
					response.view_Schema = order.getView();
				}
				response.RetCode = order.getmHeader().RetCode;
				response.ErrorMsg = order.getmHeader().ErrMsg;
				response.PayInfo = orderBean.getPayInfo();
				AppLog.debug(response.ErrorMsg);
				if (callback != null){
					callback.onCallback(response);
				}
			}

			// Left empty like onPreExecute; UpPayHandler dismisses its own loading dialog when the
			// response reaches its callback.
			@Override
			public void dismissPD() {
			}
		});
	}
}
