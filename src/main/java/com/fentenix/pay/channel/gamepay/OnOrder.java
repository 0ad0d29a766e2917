/*
 * Builds an order request from an OrderBean and sends it through HttpReqTask. Both network
 * callbacks turn a decoded OrderRsp into an OrderMsgResponse holding the order id, child channel,
 * pay params, view, header code and message, plus the bean's pay info, and hand it to the caller's
 * callback. A reply that does not decode as an OrderRsp is answered with code 1001 and a localized
 * failure message.
 */
package com.fentenix.pay.channel.gamepay;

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
	 * Throws IllegalArgumentException for a null bean or callback before any request is built or
	 * sent.
	 */
	final void requestOrder(final Context context, final OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
		if (orderBean == null) {
			throw new IllegalArgumentException("order params is invalid");
		}
		if (callback == null) {
			throw new IllegalArgumentException("order callback is invalid");
		}
		// Arguments are positional, in this order: pay type, pay info, fee id, final price,
		// ignore-last flag, pay password, transaction id.
		OrderReq req = new OrderReq(orderBean.getPayChannel().PayType,
				orderBean.getPayInfo(), orderBean.getFeeID(),
				orderBean.getFinalPayPrice(), orderBean.getIgnoreLast(),
				orderBean.getPayPwd(), orderBean.getTransID());
		AppLog.debug(req.toString());

		HttpReqTask.getInstance().order(req,new NetworkCallback() {

			@Override
			public void onPreExecute() {
			}

			/**
			 * onPostExecute只代表请求网络成功,并不代表下单成功.
			 *
			 */
			@Override
			public void onPostExeute(JSONObject json) {
				OrderRsp rsp = Response.decodeJson(OrderRsp.class,
						json);
				if (rsp != null) {
					OrderMsgResponse response = new OrderMsgResponse();
					// Order info and view are optional in the reply; when absent, those response
					// fields keep their defaults.
					if (rsp.getOrderInfo() != null) {
						response.OrderID = rsp.getOrderInfo().OrderID;
						response.PayChannel_child = rsp.getOrderInfo().payChannel;
						response.PayParam = rsp.getOrderInfo().PayParam;
					}
					if (rsp.getView() != null) {
						response.view_Schema = rsp.getView();
					}

					// Code and message come from the header, so they are filled in even when order
					// info and view are missing.
					response.RetCode = rsp.getmHeader().RetCode;
					response.ErrorMsg = rsp.getmHeader().ErrMsg;
					// Pay info is copied from the request bean, not from the server reply.
					response.PayInfo = orderBean.getPayInfo();

					if (callback != null) {
						callback.onCallback(response);
					}
				} else {
					// 消息格式错误,这个消息非下单协议
					AppLog.error("订单请求响应为空或者CmdID不对!!!");
					OrderMsgResponse response = new OrderMsgResponse();
					StringBuilder sb = new StringBuilder();
					sb.append("消息格式错误.");
					sb.append("json=[").append(json.toString()).append("]");
					sb.append("非下单协议");
					AppLog.error(sb.toString());
					// The fixed code 1001 and the localized text replace any server values, since
					// nothing could be decoded.
					response.RetCode = 1001;
					response.ErrorMsg = ResourceLookup.getString(context, "ipay_common_pay_fail");

					if (callback != null) {
						callback.onCallback(response);
					}
				}

			}

			@Override
			public void onError(JSONObject json) {
				AppLog.error("订单请求响应onError回调!!!");
				OrderRsp rsp = Response.decodeJson(OrderRsp.class,
						json);
				// Not an order response: answered as onPostExeute answers one.
				if (rsp == null) {
					// Decoding again yields null, so the reply takes the 1001 branch, where the
					// raw JSON is logged.
					onPostExeute(json);
					return;
				}
				OrderMsgResponse response = new OrderMsgResponse();
				if (rsp.getOrderInfo() != null) {
					response.OrderID = rsp.getOrderInfo().OrderID;
					response.PayChannel_child = rsp.getOrderInfo().payChannel;
					response.PayParam = rsp.getOrderInfo().PayParam;
				}
				if (rsp.getView() != null) {
					response.view_Schema = rsp.getView();
				}

				response.RetCode = rsp.getmHeader().RetCode;
				response.ErrorMsg = rsp.getmHeader().ErrMsg;
				response.PayInfo = orderBean.getPayInfo();

				AppLog.error(response.ErrorMsg);
				
				if (callback != null) {
					callback.onCallback(response);
				}
			}

			@Override
			public void dismissPD() {
			}
		});

	}

}
