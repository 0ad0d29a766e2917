/*
 * Builds an order request from an OrderBean, sends it through the shared HttpReqTask, and turns
 * the JSON reply into an OrderMsgResponse for the caller's callback. Both the success and the
 * error handler decode the body as an OrderRsp. When decoding yields null, the result is a fixed
 * failure with RetCode 1001 and a localized failure text. Otherwise the order id, child channel,
 * pay params, view schema and header code and message are copied across. Each response handler
 * ends in exactly one onCallback call.
 */
package com.fentenix.pay.channel.tenpay;

import android.content.Context;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.OrderRsp;
import com.fentenix.network.NetworkCallback;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.AppLog;

import org.json.JSONObject;

public class OnOrder {

    private static final String TAG = OnOrder.class.getSimpleName();

    /**
     * 向服务器发送订单请求
     */
    final void requestOrder(final Context context, final OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
        // Both checks run before any request is built, so a bad call fails on the caller's thread
        // and not later inside the network callback.
        if (orderBean == null) {
            throw new IllegalArgumentException("order params is invalid");
        }
        if (callback == null) {
            throw new IllegalArgumentException("order callback is invalid");
        }

        // The pay type is read from the bean's pay channel, so getPayChannel() must be non-null
        // here or this line throws a NullPointerException.
        OrderReq orderReq = new OrderReq(orderBean.getPayChannel().PayType, orderBean.getPayInfo(),
                orderBean.getFeeID(), orderBean.getFinalPayPrice(), orderBean.getIgnoreLast(),
                orderBean.getPayPwd(), orderBean.getTransID());
        AppLog.debug(orderReq.toString());
        HttpReqTask.getInstance().order(orderReq, new NetworkCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExeute(JSONObject response) {
                // A null result means the JSON is not an order reply, and control goes to the
                // failure branch below.
                OrderRsp rsp = Response.decodeJson(OrderRsp.class, response);
                if (rsp != null) {
                    OrderMsgResponse msg = new OrderMsgResponse();
                    // Order info and view are optional, and their message fields keep their
                    // defaults when absent. The header is read unconditionally, so a decoded reply
                    // is expected to carry one.
                    if (rsp.getOrderInfo() != null) {
                        msg.OrderID = rsp.getOrderInfo().OrderID;
                        msg.PayChannel_child = rsp.getOrderInfo().payChannel;
                        msg.PayParam = rsp.getOrderInfo().PayParam;
                    }
                    if (rsp.getView() != null) {
                        msg.view_Schema = rsp.getView();
                    }
                    msg.RetCode = rsp.getmHeader().RetCode;
                    msg.ErrorMsg = rsp.getmHeader().ErrMsg;
                    // PayInfo is echoed from the request bean, not taken from the reply, so the
                    // caller gets back what it sent.
                    msg.PayInfo = orderBean.getPayInfo();
                    if (callback != null) {
                        callback.onCallback(msg);
                    }
                } else {
                    AppLog.error("订单请求响应为空或者CmdID不对!!!");
                    OrderMsgResponse msg = new OrderMsgResponse();
                    AppLog.error("消息格式错误.json=[" + response.toString() + "]非下单协议");
                    // Any reply that cannot be decoded reaches the caller as code 1001 with the
                    // "ipay_common_pay_fail" text.
                    msg.RetCode = 1001;
                    msg.ErrorMsg = ResourceLookup.getString(context, "ipay_common_pay_fail");
                    if (callback != null) {
                        callback.onCallback(msg);
                    }
                }
            }

            @Override
            public void onError(JSONObject response) {
                AppLog.error("订单请求响应onError回调!!!");
                // A decodable error body, such as an order reply with an error header, is built
                // into the same message as on the success path and also has its error text logged.
                OrderRsp rsp = Response.decodeJson(OrderRsp.class, response);
                // Not an order response: answered as onPostExeute answers one.
                if (rsp == null) {
                    onPostExeute(response);
                    return;
                }
                OrderMsgResponse msg = new OrderMsgResponse();
                if (rsp.getOrderInfo() != null) {
                    msg.OrderID = rsp.getOrderInfo().OrderID;
                    msg.PayChannel_child = rsp.getOrderInfo().payChannel;
                    msg.PayParam = rsp.getOrderInfo().PayParam;
                }
                if (rsp.getView() != null) {
                    msg.view_Schema = rsp.getView();
                }
                msg.RetCode = rsp.getmHeader().RetCode;
                msg.ErrorMsg = rsp.getmHeader().ErrMsg;
                msg.PayInfo = orderBean.getPayInfo();
                AppLog.error(msg.ErrorMsg);
                if (callback != null) {
                    callback.onCallback(msg);
                }
            }

            @Override
            public void dismissPD() {

            }
        });
    }
}
