/*
 * Hands a payment to the installed Tenpay service and turns its asynchronous reply into
 * PayCallback calls. handler stores the activity, order info and callback in fields, splits the
 * payment parameter string into a key/value map, adds the caller entry and starts the service with
 * messageHandler and message code 100. messageHandler later parses the reply JSON and chooses
 * success, cancel or fail, reading the fields that handler set, so handler must run before any
 * reply arrives. When the service is missing, installation is started and the plugin-update cancel
 * code is reported instead.
 */
package com.fentenix.pay.channel.tenpay.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenPayPluginHandler {

	private static final String TAG = TenPayPluginHandler.class.getSimpleName();
	TenpayServiceHelper tenpayService;
	private Activity activity;
	private PayCallback payCallback;
	private PayInfoBean payInfo;

	/**
	 * Always overwritten in handler with the host app's package name, after the request parameters
	 * are parsed.
	 */
	public static final String KEY_TENPAY_CALLER = "caller"; // 合作伙伴标识

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 100 is the message code handler passes to tenpayService.pay, so only replies to that
			// call reach this case.
			case 100:
				String ret = (String) msg.obj;
				String statusCode = null;
				String info = null;
				String result = null;
				try {
					// getString throws if any of the three keys is missing, so a partial reply
					// lands in the catch block with earlier fields already set; for example
					// {"statusCode":"0","info":"x"} leaves result null, and since "x" is not the
					// cancel text, onPayFail is called with -112 and a null message.
					JSONObject json = new JSONObject(ret);
					statusCode = json.getString("statusCode");
					info = json.getString("info");
					result = json.getString("result");
					AppLog.debug("ret = statusCode = " + statusCode + ", info = "
							+ info + ", result = " + result);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("code", statusCode);
					// The return-code event is logged only after all three fields parsed; the
					// parse-failure path logs it with a null map.
					EventLog.onEvent("tenpay_return_code", map);
				} catch (JSONException e) {
					AppLog.info(e.getMessage());
					if (payCallback != null) {
						if ("操作已取消".equals(info)) {
							payCallback.onPayCancel(PayRetCode.PAY_CANCEL);
						} else {
							payCallback.onPayFail(payInfo.getOrderID(),
									-112, result,
									payInfo.getView_Schema());
						}
					}
					EventLog.onEvent("tenpay_return_code", null);
					// Returning here skips the status-code dispatch below, so each reply triggers
					// exactly one callback path.
					return;
				}

				if ("0".equals(statusCode)) {
					AppLog.debug("TenPay pay finish and start query PayResult");
					// 支付成功，然后去查询服务器的最新订单状态
					if (payCallback != null) {
						payCallback.onPaySuccess(payInfo.getOrderID(),
								payInfo.getView_Schema());
					}
				} else if ("66200003".equals(statusCode)) { // 用户取消
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("retcode", statusCode);
					// 用户取消，调用支付失败回调
					if (payCallback != null) {
						// A cancel status whose info is exactly the operation-cancelled text
						// becomes onPayCancel; any other info becomes onPayFail carrying the
						// cancel code and a fixed cancel message.
						if ("操作已取消".equals(info)) {
							payCallback.onPayCancel(PayRetCode.PAY_CANCEL);
						} else {
							payCallback.onPayFail(payInfo.getOrderID(),
									PayRetCode.PAY_CANCEL, "取消支付",
									payInfo.getView_Schema());
						}
					}
				} else if (!"66200003".equals(statusCode)
						&& !TextUtils.isEmpty(statusCode)) {
					new CommonDialog.Builder(activity)
							.setTitle(
									ResourceLookup.getString(activity, "aipay_tip"))
							.setMessage(info).setCancelable(false)
							.setNeutralButton("确  定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
					if (payCallback != null) {
						payCallback.onPayCancel(PayRetCode.PAY_CANCEL);
					}
				} else {
					// After a successful parse statusCode cannot be null, so this branch is
					// reached only when it is an empty string.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("retcode", statusCode);
					// 支付失败，调用失败回调
					if (payCallback != null) {
						payCallback.onPayFail(payInfo.getOrderID(),
								PayRetCode.PAY_FAIL, result,
								payInfo.getView_Schema());
					}
				}
				break;
			}
		}

	};
	

	public void handler(PayInfoBean payInfo, PayCallback callback, Activity activity){
		this.activity = activity;
		this.payInfo = payInfo;
		this.payCallback = callback;
		this.tenpayService = new TenpayServiceHelper(activity);
		
		AppLog.info("Entry TenPay pay...");
		if (tenpayService.isTenpayServiceInstalled()) {
			AppLog.info("Entry tenpay...");
			
			final String sTenpayReq = payInfo.getPayParam();
			
			AppLog.info("call TenPay Plugin");
			HashMap<String, String> paramsMap = new HashMap<String, String>();

			String[] params = sTenpayReq.split("&");
			if (null != params && params.length != 0) {
				for (String str : params) {
					// Each &-separated piece must contain '='; the key is the text before the
					// first '=' and the value everything after, so "a=b=c" gives key "a", value
					// "b=c", and a repeated key keeps its last value.
					int index = str.indexOf("=");
					paramsMap.put(str.substring(0, index),
							str.substring(index + 1));
				}
			}

			paramsMap.put(KEY_TENPAY_CALLER, this.activity.getPackageName());
			AppLog.debug("before onPaySuccess,IgnoreLast=" + payInfo.getIgnoreLast());
			// The callback and the order info are both reset to 0 before the service starts; the
			// debug lines log IgnoreLast before and after the reset.
			payCallback.update(0);
			payInfo.setIgnoreLast(0);
			AppLog.debug("after onPaySuccess,IgnoreLast=" + payInfo.getIgnoreLast());
			tenpayService.pay(paramsMap, messageHandler, 100);
		} else {
			// No reply message follows this branch, so the cancel with the plugin-update code is
			// the only result the caller receives.
			tenpayService.installTenpayService();
			callback.onPayCancel(PayRetCode.PLUGIN_UPDATE);
		}
	}
}
