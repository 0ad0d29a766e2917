/*
 * Runs a UnionPay payment: shows a loading dialog, has the server create the order through
 * OnOrder, then acts on the OrderMsgResponse it gets back. A zero RetCode with a non-empty pay
 * parameter launches the UnionPay payment activity; other outcomes go to PayCallback as an order
 * failure or, for three specific codes, as a query of the previous order. The fields keep the
 * activity, order, dialog and callback between startPay and the asynchronous reply, so a second
 * startPay before that reply replaces them. startComboPay takes the same path unchanged.
 */
package com.fentenix.pay.channel.uppay;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;

public class UpPayHandler implements PayChannelInterface {
	static final String TAG = UpPayHandler.class.getSimpleName();

	public static final int HANDLER_MSG_ID = 10;

	Activity activity;
	OrderBean orderBean;
	IPayLoadingDialog loadingDialog;
	PayCallback payCallback;
	PayInfoBean payInfo;

	@Override
	public void startPay(OrderBean orderBean, PayCallback callback,
			final Activity activity) {
		this.activity = activity;
		payCallback = callback;
		this.orderBean = orderBean;
		
		final Activity currentActivity = activity;

        loadingDialog = new IPayLoadingDialog(this.activity);
        // The loading text is a format string filled with the channel's PayTypeDesc, so
        // getPayChannel() must be non-null here too.
        loadingDialog.setMessage(String.format(ResourceLookup.getString(currentActivity, "ipay_common_loading"),this.orderBean.getPayChannel().PayTypeDesc));
        loadingDialog.show();
		// 服务器下单
		OnOrder onOrder = new OnOrder();
		onOrder.requestOrder(currentActivity, this.orderBean,
				new AbstractAsyncTask.Callback() {
					@Override
					public void onCallback(Object data) {
						OrderMsgResponse response = (OrderMsgResponse) data;
						AppLog.info(" -------------order id : " + response.OrderID);
						AppLog.info("++++++++++++++code :" + response.getRetCode());
						AppLog.info("++++++++++++++PayParam :"
								+ response.getPayParam());
						
						//事件日志...........................................................
						HashMap<String, String> map = new HashMap<String,String>();
				    	// Logged for every reply before branching; PayType is tagged as recharge
				    	// when the order has no fee ID and as payment otherwise.
				    	map.put("code", response.getRetCode()+"");
				    	if(TextUtils.isEmpty(UpPayHandler.this.orderBean.getFeeID())){
				    		map.put("PayType", "充值");
				    	}else{
				    		map.put("PayType", "支付");
				    	}
						EventLog.onEvent("cupay_interface", map);
						//事件日志..............................................................
						
						if (null != loadingDialog) {
							loadingDialog.dismiss();
						}
						// orderid stays "" when the reply has none, such as OnOrder's 1001
						// fallback, and updateOrderID is only called for a real ID.
						String orderid = "";
						if (!TextUtils.isEmpty(response.getOrderID())) {
							orderid = response.getOrderID();
							payCallback.updateOrderID(orderid);
						}
						// A zero code with an empty pay parameter is still a failure: onOrderFail
						// with 600 and the channel-maintenance message, without launching
						// UnionPay.
						if (response.getRetCode() == 0) {
							payInfo = new PayInfoBean();
							payInfo.setPayParam(response.getPayParam());
							if (!TextUtils.isEmpty(response.getPayParam())) {
								// The callback is updated with 0 just before the UnionPay activity
								// is launched, matching the Tenpay handler's order of steps.
								payCallback.update(0);
								UPPayAssistEx.startPayByJAR(UpPayHandler.this.activity,
										PayActivity.class, null, null,
										payInfo.getPayParam(), "00");
							} else {
								payCallback
										.onOrderFail(
												orderid,
												600,
												"支付通道维护中，请使用其他方式支付");
							}
						} else if (response.getRetCode() != 6111
								&& response.getRetCode() != 6110
								&& response.getRetCode() != 6112) {
							// Every nonzero code other than 6110, 6111 and 6112 ends here with the
							// server's message, pay info and view, for example 1001 with an empty
							// order ID.
							payCallback.onOrderFail(orderid,
									response.getRetCode(), response.getErrorMsg(),response.getPayInfo(),response.view_Schema);
						} else {
							// These three codes go to onQueryPrev with the raw response order ID,
							// which, unlike orderid, may be null.
							payCallback.onQueryPrev(response.getOrderID(),UpPayHandler.this.orderBean.getPayChannel(),response.getRetCode(), response.getErrorMsg());
						}
					}
				});
	}

		@Override
	public void startComboPay(OrderBean orderBean, PayCallback callback,
			Activity activity){
		// Combo payments reuse the single-payment flow with identical arguments.
		startPay(orderBean, callback, activity);
	}
}
