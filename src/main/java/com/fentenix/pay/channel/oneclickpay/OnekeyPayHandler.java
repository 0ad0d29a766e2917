/*
 * Runs one-click payment. It places the order through OnOrder and, when the server returns success
 * with a token, starts PayFaceMain's payment flow and reports the result. startPay saves the
 * activity, order and callback in fields and shows a loading dialog. The order callback dismisses
 * the dialog, logs an analytics event and picks a branch. Only the success branch fills mPayInfo
 * and calls handler(), which reads those fields. startComboPay takes the same path.
 */
package com.fentenix.pay.channel.oneclickpay;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.payface.PayFaceMain;
import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;

import org.json.JSONObject;

import java.util.HashMap;

public class OnekeyPayHandler implements PayChannelInterface {
	static final String TAG = OnekeyPayHandler.class.getSimpleName();
	OrderBean mOrderBean;
	/**
	 * Filled only on a code-0 reply, just before handler() runs. handler() reads the order ID, pay
	 * param and view from it.
	 */
	PayInfoBean mPayInfo;
	PayCallback mCallback;
	IPayLoadingDialog mIPayLoadingDialog;
	/**
	 * Kept for handler(), which takes no parameters but needs the activity to start the face
	 * payment.
	 */
	private Activity activity;

	@Override
	public void startPay(final OrderBean orderBean, final PayCallback callback,
			final Activity activity) {
		AppLog.debug("------------ one key Pay  start ");
		AppLog.debug("------------ orderBean:" + orderBean.toString());
		this.activity = activity;
		mOrderBean = orderBean;
		mCallback = callback;
		mIPayLoadingDialog = new IPayLoadingDialog(activity);
		mIPayLoadingDialog
				.setMessage(String.format(ResourceLookup.getString(activity, "ipay_common_loading"),
						orderBean.getPayChannel().PayTypeDesc));
		mIPayLoadingDialog.show();
		OnOrder onOrder = new OnOrder();
		onOrder.requestOrder(activity,orderBean, new AbstractAsyncTask.Callback() {

			@Override
			public void onCallback(Object result) {
				OrderMsgResponse resp = (OrderMsgResponse) result;
				if (null != mIPayLoadingDialog) {
					mIPayLoadingDialog.dismiss();
				}
				AppLog.debug("------------------OrderID :" + resp.OrderID);
				AppLog.debug("------------------resp :" + resp.getRetCode());
				AppLog.debug("------------------Msg  :" + resp.getErrorMsg());
				AppLog.debug("------------------getPayParam  :" + resp.getPayParam());

				HashMap<String, String> _map = new HashMap<String, String>();
				_map.put("code", resp.getRetCode()+"");
				if(TextUtils.isEmpty(mOrderBean.getFeeID())){
					_map.put("PayType", "recharge");
				}else{
					_map.put("PayType", "pay");
				}
				if (resp.view_Schema !=null) {
					_map.put("LeadRegFlag", resp.view_Schema.getLeadRegFlag()+"");
				}
				EventLog.onEvent("ifastpay_interface", _map);
				
				// A non-zero LeadRegFlag is checked before the return code. Even a code-0 reply
				// that carries one is reported through onOrderFail with the flag, and no payment
				// starts.
				if(resp.view_Schema != null && resp.view_Schema.getLeadRegFlag() != 0){
					mCallback.onOrderFail(resp.OrderID,
							resp.RetCode,
							resp.ErrorMsg,
							resp.view_Schema.getLeadRegFlag(),
							resp.view_Schema);
				}else if (resp.getRetCode() == 0) {
					AppLog.debug("------------------PayChannel:" + resp.getPayChannel_child());
					mPayInfo = new PayInfoBean();
					mPayInfo.setOrderID(resp.getOrderID());
					if (resp.getPayChannel_child()!=null) {
						mPayInfo.setPayChannel_child(resp.getPayChannel_child());
					}
					mPayInfo.setPayParam(resp.getPayParam());
					// The PayType comes from the order, while the order ID, child channel, pay
					// param and pay info come from the reply.
					mPayInfo.setPayChannel(mOrderBean.getPayChannel().PayType);
					mPayInfo.setPayInfo(resp.getPayInfo());
					if(resp.getView_Schema() != null){
						mPayInfo.setView_Schema(resp.getView_Schema());
					}
					AppLog.debug("------------------resp.getPayInfo()  :"+ resp.getPayInfo());
					handler();

				}else if (resp.getRetCode() == 6110
						|| resp.getRetCode() == 6111
						|| resp.getRetCode() == 6112) {
					mCallback.onQueryPrev(resp.OrderID, mOrderBean.getPayChannel(), resp.getRetCode(), resp.ErrorMsg);

				}else if(resp.getRetCode() == PayRetCode.OVERDUE_BINDED_CARD_320
						||resp.getRetCode() == PayRetCode.CANT_DEDUCT_FROM_CARD_321
						){
					// These two codes use the four-argument onOrderFail, which gets the pay info
					// and not the view.
					mCallback.onOrderFail(resp.OrderID, resp.getRetCode(), resp.ErrorMsg, resp.PayInfo);
				}else {
					mCallback.onOrderFail(TextUtils.isEmpty(resp.getOrderID())?"":resp.getOrderID(),
							resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(), resp.view_Schema);
				}
			}
		});
	}

	/**
	 * Initializes PayFaceMain and calls update(0) before it looks at the token, so both happen
	 * even when no face payment follows.
	 */
	final void handler() {
		AppLog.debug("Entry fastpay");
		PayFaceMain payFaceMain = new PayFaceMain();
		payFaceMain.init(EventLog.getAppContext());
		mCallback.update(0);
		String TokenID = "";
		try {
			JSONObject _token = new JSONObject(mPayInfo.getPayParam());
			// TokenID is left empty when PayParam is not a JSON object, lacks TokenID or holds
			// null for it. A parse failure is only logged.
			TokenID = _token.isNull("TokenID") ? "" : _token.getString("TokenID");
		} catch (Exception e) {
			AppLog.error("---:" + e.toString());
		}

		// Without a token the order counts as paid. For example, PayParam {} gives onPaySuccess
		// straight away, while {"TokenID":"abc"} goes on to pay with abc.
		if (TextUtils.isEmpty(TokenID)) {
			mCallback.onPaySuccess(mPayInfo.getOrderID(), mPayInfo.getView_Schema());
			return;
		}

		
		payFaceMain.pay(activity, TokenID, mPayInfo.getPayParam(),
				new FastPayCallback() {
					@Override
					public void onSuccess() {
						AppLog.info("一键支付成功");
						if (mCallback != null) {
							mCallback.onPaySuccess(mPayInfo.getOrderID(),mPayInfo.getView_Schema());
						}
					}

					// Failure and cancel both report PAY_CANCEL, so the callback cannot tell them
					// apart.
					@Override
					public void onFail() {
						AppLog.info("一键支付失败");
						if (mCallback != null) {
							mCallback.onPayCancel(PayRetCode.PAY_CANCEL);
						}
					}

					@Override
					public void onCancel() {
						AppLog.info("一键支付取消");
						if (mCallback != null) {
							mCallback.onPayCancel(PayRetCode.PAY_CANCEL);
						}
					}
				});
	}

	@Override
	public void startComboPay(OrderBean mOrderBean, PayCallback callback, Activity activity) {
		startPay(mOrderBean, callback, activity);
	}
}
