/*
 * Handles the server reply to an account-info save started from an AccountBaseActivity. Each
 * outcome first hides the activity's progress dialog. An error is shown through ErrorWrapper or an
 * error dialog, while success updates the account cache and Cashier, shows a toast and closes the
 * activity.
 */
package com.fentenix.ui.activity;

import android.text.TextUtils;

import com.fentenix.network.NetworkCallback;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.response.SetAccountInfoResp;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *设置账户信息回调
 */
final class SetAccountInfoCallback implements NetworkCallback {
	final AccountBaseActivity activity;

	SetAccountInfoCallback(AccountBaseActivity acti) {
		this.activity = acti;
	}

	public final void onPreExecute() {
	}

	public final void onError(JSONObject json) {
		activity.dismissPD();
		String errMsg = "";
		int errCode = -1;
		// If ErrMsg is missing, getString throws before RetCode is read, so both keep their
		// defaults ("" and -1) and the network-failure text is shown.
		try {
			errMsg = json.getString("ErrMsg");
			errCode = json.getInt("RetCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(errMsg)) {
			errMsg = ResourceLookup.getString(activity, "pay_network_unconnent");
		}
		ErrorWrapper.init(activity).onWrapper(errCode, errMsg);
	}

	public final void onPostExeute(JSONObject json) {
		activity.dismissPD();
		SetAccountInfoResp resp = SetAccountInfoResp
				.decodeJson(SetAccountInfoResp.class, json);
		// A reply that fails to decode counts as a failure with code -1.
		if ((resp == null) || (resp.getmHeader().RetCode != 0)) {
			int ret = -1;
			if (resp != null) {
				ret = resp.getmHeader().RetCode;	
			}
			String errMsg;
			if ((resp != null)
					&& (!TextUtils.isEmpty(resp.getmHeader().ErrMsg))) {
				errMsg = resp.getmHeader().ErrMsg;
			} else {
				errMsg = ResourceLookup.getString(activity, "pay_network_unconnent");
			}
			AppLog.log(errMsg);
			// User info in a failed reply is still cached before the error dialog appears.
			if(resp != null && resp.userInfo!=null){
				AccountCacheHelper.getInstance().addOrUpdateAccount(activity, resp.userInfo);
			}
			activity.showErrorDialog("提示", errMsg, ret);
		}else{
			if(resp.userInfo!=null){
				AccountCacheHelper.getInstance().addOrUpdateAccount(activity, resp.userInfo);
			}
			// Order data in the reply refreshes both the fee info and the pay-type info held by
			// Cashier.
			if(resp.order!=null){
				Cashier.instance().notifyFeeInfo(resp.order);
				Cashier.instance().notifyPayTypeInfo(resp.order);
			}
			activity.showToastAtCenter("保存成功");
			activity.finish();
		}
	}
	
	public final void dismissPD() {
		activity.dismissPD();
	}
}
