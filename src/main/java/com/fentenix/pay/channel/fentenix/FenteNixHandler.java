/*
 * Places an order for this channel and turns the server's reply into one PayCallback outcome.
 * startPay keeps the order and callback in fields, shows a loading dialog and hands the order to
 * OnOrder. When OnOrder's callback fires, an analytics event is logged, the dialog is dismissed
 * and the return code picks success, query-previous or failure. startComboPay takes the same path.
 */
package com.fentenix.pay.channel.fentenix;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;

import java.util.HashMap;

public class FenteNixHandler implements PayChannelInterface {
	static final String TAG = FenteNixHandler.class.getSimpleName();

	IPayLoadingDialog loadingDialog;
	/**
	 * The reply callback reads this field and the callback field, not the startPay arguments, so a
	 * second startPay on the same instance before the reply arrives changes which order and
	 * callback the first reply is reported against.
	 */
	OrderBean orderBean;
	PayCallback callback;

	public void startPay(final OrderBean mOrderBean, final PayCallback callback, final Activity activity) {
		AppLog.debug("----------   FENTENIX START -----  ");
		OnOrder onOrder = new OnOrder();
		this.orderBean = mOrderBean;
		this.callback = callback;
		loadingDialog = new IPayLoadingDialog(activity);
		loadingDialog.setMessage("正在提交支付...");
		loadingDialog.show();
		onOrder.requestOrder(activity,mOrderBean, new AbstractAsyncTask.Callback() {
			@Override
			public void onCallback(Object result) {
				OrderMsgResponse resp = (OrderMsgResponse) result;
				AppLog.debug("---------------  code :" + resp.getRetCode());
				AppLog.debug("-----===-------   msg :" + resp.getErrorMsg());
				HashMap<String, String> _map = new HashMap<String, String>();
				_map.put("code", resp.getRetCode()+"");
				// An empty fee ID is logged as a recharge, and any other as a pay.
				if(TextUtils.isEmpty(orderBean.getFeeID())){
					_map.put("PayType", "recharge");
				}else{
					_map.put("PayType", "pay");
				}
				if (resp.view_Schema != null) {
					_map.put("LeadRegFlag", resp.view_Schema.getLeadRegFlag()+"");
				}
				EventLog.onEvent("ipay_interface", _map);
				if (null != loadingDialog)
					loadingDialog.dismiss();
				
				// Code 0 reports success, and 6110, 6111 and 6112 pass the order ID and channel to
				// onQueryPrev. Every other code is a failure, including the 1001 that OnOrder
				// builds for a reply it cannot decode.
				if (resp.getRetCode() == 0) {
					FenteNixHandler.this.callback.onPaySuccess(resp.getOrderID(), resp.view_Schema);
				}else if (resp.getRetCode() == 6110 || resp.getRetCode() == 6111
						|| resp.getRetCode() == 6112) {
					FenteNixHandler.this.callback.onQueryPrev(resp.getOrderID(), orderBean.getPayChannel(), resp.getRetCode(), resp.getErrorMsg());
				}  else {
					// A null or empty order ID is passed on as an empty string.
					FenteNixHandler.this.callback.onOrderFail(TextUtils.isEmpty(resp.getOrderID())?"":resp.getOrderID(),
							resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(),resp.view_Schema);
				}
				
				
			}
		});
	}

	@Override
	public void startComboPay(OrderBean mOrderBean, PayCallback callback, Activity activity) {
		startPay(mOrderBean, callback, activity);
		
	}
}
