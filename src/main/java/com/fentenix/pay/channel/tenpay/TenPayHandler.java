/*
 * Places an order through OnOrder while a loading dialog is shown, then routes the reply to the
 * PayCallback by return code. The order is placed only when TenpayServiceHelper reports the
 * service installed. A reply with RetCode 0, a non-empty pay param and child channel 9 hands a
 * filled PayInfoBean to TenPayPluginHandler, while any other RetCode 0 reply is reported as
 * failure 600. Codes 6110 to 6112 go to onQueryPrev, and every other code becomes onOrderFail with
 * the server's message. Without the service it starts the install and reports a cancel with
 * PLUGIN_UPDATE.
 */
package com.fentenix.pay.channel.tenpay;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.pay.channel.tenpay.plugin.TenPayPluginHandler;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;
import java.util.Map;

public class TenPayHandler implements PayChannelInterface {

    public static final String TAG = TenPayHandler.class.getSimpleName();
    /**
     * These fields are set by startPay and read inside the order callback, so a second startPay
     * before the first reply arrives changes what that reply sees.
     */
    OrderBean orderBean;
    PayInfoBean payInfo;
    PayCallback payCallback;
    Activity activity;// 当前调用activity
    IPayLoadingDialog loadingDialog;
    @Override
    public void startPay(OrderBean orderBean, PayCallback payCallback, Activity activity) {
        AppLog.debug("------------------Ten Pay start");
        // orderBean is dereferenced here, so a null bean fails before the helper is even created.
        AppLog.debug("------------------orderBean :" + orderBean.toString());
        this.orderBean = orderBean;
        this.payCallback = payCallback;
        this.activity = activity;
        TenpayServiceHelper helper = new TenpayServiceHelper(activity);
        if (helper.isTenpayServiceInstalled()) {
            loadingDialog = new IPayLoadingDialog(this.activity);
            // The "ipay_common_loading" resource is used as a format string and filled with the
            // channel's PayTypeDesc.
            loadingDialog.setMessage(String.format(ResourceLookup.getString(this.activity, "ipay_common_loading"),
                    this.orderBean.getPayChannel().PayTypeDesc));
            loadingDialog.show();
            new OnOrder().requestOrder(this.activity, this.orderBean, new AbstractAsyncTask.Callback() {
                @Override
                public void onCallback(Object result) {
                    OrderMsgResponse msg = (OrderMsgResponse) result;
                    AppLog.debug("------------------resp :" + msg.getRetCode());
                    AppLog.debug("------------------Msg  :" + msg.getErrorMsg());
                    AppLog.debug("------------------PayChannel_child  :" + msg.getPayChannel_child());
                    Map<String, String> eventLogMap = new HashMap<String, String>();
                    eventLogMap.put("code", msg.getRetCode() + "");
                    // TextUtils.isEmpty is true for both null and "", so an order without a fee ID
                    // is reported as "recharge" and any other as "pay".
                    if(TextUtils.isEmpty(TenPayHandler.this.orderBean.getFeeID())){
                        eventLogMap.put("PayType", "recharge");
                    }else{
                        eventLogMap.put("PayType", "pay");
                    }
                    EventLog.report("tenpay_interface", eventLogMap);
                    // The dialog is dismissed before the switch, so it closes whichever branch
                    // runs.
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    switch (msg.getRetCode()) {
                        case 0:
                            payInfo = new PayInfoBean();
                            if (msg.getPayChannel_child() != null) {
                                payInfo.setPayChannel_child(msg.getPayChannel_child());
                            }
                            payInfo.setPayChannel(TenPayHandler.this.orderBean.getPayChannel().PayType);
                            payInfo.setOrderID(msg.getOrderID());
                            payInfo.setPayInfo(msg.getPayInfo());
                            payInfo.setPayParam(msg.getPayParam());
                            if (msg.view_Schema != null) {
                                payInfo.setView_Schema(msg.view_Schema);
                            }

                            // update(0) runs for every RetCode 0 reply before the plugin check, so
                            // it precedes both the plugin handoff and the 600 failure.
                            TenPayHandler.this.payCallback.update(0);
                            if (!TextUtils.isEmpty(msg.getPayParam())) {
                                // Integer.equals is false for null, so a missing child channel
                                // falls through. For example, pay param "abc" with child 9 goes to
                                // the plugin and the break skips the failure call, while an empty
                                // pay param or child 8 reaches the 600 failure below.
                                if (Integer.valueOf(0x09).equals(msg.getPayChannel_child())) {
                                    new TenPayPluginHandler().handler(payInfo, TenPayHandler.this.payCallback,
                                            TenPayHandler.this.activity);
                                    break;
                                }
                            }
                            // This is reached for a successful order that lacks a pay param or has
                            // another child channel, and it reports code 600 with a fixed
                            // maintenance text.
                            TenPayHandler.this.payCallback.onOrderFail(payInfo.getOrderID(), 600, "支付通道维护中，请使用其他方式支付", null);
                            break;
                        case 6110:
                        case 6111:
                        case 6112:
                            // The three codes share one path that passes the request's pay channel
                            // along with the server's code and message.
                            TenPayHandler.this.payCallback.onQueryPrev(msg.getOrderID(),
                                    TenPayHandler.this.orderBean.getPayChannel(), msg.getRetCode(), msg
                                    .getErrorMsg());
                            break;
                        default:
                            // The order id defaults to "", so this path passes "" rather than null
                            // when the reply has none.
                            String OrderID = "";
                            if (!TextUtils.isEmpty(msg.getOrderID())) {
                                OrderID = msg.getOrderID();
                            }
                            TenPayHandler.this.payCallback.onOrderFail(OrderID, msg.getRetCode(), msg.getErrorMsg(), msg.getPayInfo(), msg.view_Schema);
                    }
                }
            });
        } else {
            // No dialog or request is made here. The install is triggered, then onOrderSuccess and
            // onPayCancel(PLUGIN_UPDATE) are reported in that order.
            helper.installTenpayService();
            this.payCallback.onOrderSuccess();
            payCallback.onPayCancel(PayRetCode.PLUGIN_UPDATE);
        }
    }

    @Override
    public void startComboPay(OrderBean orderBean, PayCallback payCallback, Activity activity) {
        // A combo pay runs exactly the single-pay flow.
        startPay(orderBean, payCallback, activity);
    }
}
