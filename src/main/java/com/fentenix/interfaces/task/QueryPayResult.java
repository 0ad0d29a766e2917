/*
 * Polls the server for the outcome of a payment or recharge order until a final answer arrives.
 * queryPayResult builds a QueryReq and a NetworkCallback and sends them through HttpReqTask; the
 * callback either reports success or failure to the QueryPayResultCallback or schedules another
 * send on the Handler after delayMillis. When remainingRetries runs out, a dialog asks the user
 * whether to go on: continuing resets the count and restarts through message 3, cancelling ends
 * polling. The finished flag, set when polling ends, blocks any later send.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.network.NetworkCallback;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.paycode.OpenIDRetCode;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.ProgressDialog;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;

import org.json.JSONObject;

public class QueryPayResult {
	private QueryReq queryReq;
	private NetworkCallback queryListener;
	private QueryPayResultCallback callback;

	Activity activity;
	// 轮询的结束标志
	volatile boolean finished = false;
	// 延迟轮询时间
	int delayMillis;
	// 最大轮询次数
	int maxRetries = 3;
	// 剩余轮询次数
	volatile int remainingRetries;

	/**
	 * isCharge, orderId and timeoutFlag keep the last call's arguments so message 3 can repeat
	 * that call; isCharge also picks the timeout message.
	 */
	private boolean isCharge;
	private String orderId;
	private int timeoutFlag;
	private PreferencesHelper preferencesHelper;

	/**
	 * Reads the poll interval in seconds from PayConfigHelper, using 3 on any exception, and the
	 * retry limit from the stored query_max_times string, keeping 3 if it cannot be parsed.
	 */
	public QueryPayResult(Activity activ) {
		activity = activ;
		preferencesHelper = new PreferencesHelper(activity);
		// 得到query 轮询间隔
		int queryCfgInterv;
		try {
			queryCfgInterv = PayConfigHelper.getInstance().getQueryCfgInterv();
		} catch (Exception e) {
			queryCfgInterv = 3;
			AppLog.info("get param's delayMillions,  cause error="
					+ e.toString());
		}
		// Seconds to milliseconds: an interval of 3 gives 3000 ms between queries.
		delayMillis = queryCfgInterv * 1000;

		// 得到query 请求最大次数
		try {
			maxRetries = Integer.parseInt(preferencesHelper.getString(
					"query_max_times", "3"));
		} catch (Exception e) {
			AppLog.info("get param's requestMaxTimes cause error="
					+ e.toString());
		}
		// queryPayResult does not reset this, so a second call on the same instance starts with
		// the retries left over; only the continue button restores the full count.
		remainingRetries = maxRetries;
	}

	/**
	 * Each call replaces the stored request and listener, so a message 2 still queued sends the
	 * newest ones.
	 */
	public void queryPayResult(boolean isCharge, String orderId,
			int timeoutFlag, final QueryPayResultCallback callback) {
		AppLog.log("PayActivity", "queryPayResult()",
				"start query payResult");

		this.isCharge = isCharge;
		this.orderId = orderId;
		this.timeoutFlag = timeoutFlag;
		this.callback = callback;
		queryReq = new QueryReq(orderId);
		final String title = ResourceLookup.getString(activity,
				"pay_querying_payresult");
		queryListener = new NetworkCallback() {

			private ProgressDialog progressDialog = new ProgressDialog(
					activity, title);

			@Override
			public void onPreExecute() {
				AppLog.debug("onPreExecute");
			}

			// 成功处理
			@Override
			public void onPostExeute(JSONObject response) {
				AppLog.debug("onPostExeute");
				// decodeJson may give null; retCode then stays -99 (no response), which takes the
				// retry path.
				QueryRsp mqueryRsp = Response.decodeJson(
						QueryRsp.class, response);

				int retCode = OpenIDRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP;
				if (mqueryRsp != null) {
					retCode = mqueryRsp.getmHeader().RetCode;
				}

				AppLog.info("pay response.getRetCode() = " + retCode);
				// 交易成功
				if (retCode == 0) {
					// Polling is stopped first, which sets finished and drops any queued retry,
					// before the decoded response reaches the callback.
					dismissPD();
					if (callback != null) {
						callback.onQueryPayResultSuccess(mqueryRsp);
					}
					return;

				}

				// 无网络或订单处理中，重试
				else if (retCode == OpenIDRetCode.RETCODE_UNNCONNECT
						|| retCode == OpenIDRetCode.RETCODE_NETWORK_EXCEPTION
						|| retCode == OpenIDRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP
						|| retCode == PayRetCode.ORDER_IN_BUSSINESS_322) {
					// Network failures and the in-progress code 6900 all retry instead of ending.
					showRetryOrTimeoutDialog();
				} else {
					// 不需要重试则直接结束
					dismissPD();

					// mqueryRsp is non-null here, because a null response gives -99, which takes
					// the retry branch above.
					String err = mqueryRsp.getmHeader().ErrMsg;
					// An empty server message falls back to the localized pay_network_unconnent
					// text.
					if (TextUtils.isEmpty(err)) {
						err = ResourceLookup.getString(activity,
								"pay_network_unconnent");
					}
					// Codes 6420, 6903 and 6904 hand the whole response to the three-argument
					// failure callback; any other code uses the two-argument form with only the
					// code and message.
					if (retCode == PayRetCode.OVERDUE_BINDED_CARD_320) {
						if (callback != null)
							callback.onQueryPayResultFail(retCode, err,
									mqueryRsp);
					} else if (retCode == PayRetCode.UNENOUGH_BALANCE_IN_CARD_317) {
						if (callback != null)
							callback.onQueryPayResultFail(retCode, err,
									mqueryRsp);
					} else if (retCode == 6904) {
						if (callback != null)
							callback.onQueryPayResultFail(retCode, err,
									mqueryRsp);
					} else {
						if (callback != null)
							callback.onQueryPayResultFail(retCode, err);
					}
					return;
				}
			}

			@Override
			public void onError(JSONObject response) {
				int ret;

				ErrorRsp rsp = new ErrorRsp();
				rsp.bodyReadFrom(response);

				ret = rsp.getRetCode();

				// 网络连接失败且仍可重试
				if ((ret == OpenIDRetCode.RETCODE_UNNCONNECT
						|| ret == OpenIDRetCode.RETCODE_NETWORK_EXCEPTION
						|| ret == OpenIDRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP)
						&& remainingRetries >= 0) {
					showRetryOrTimeoutDialog();
				}
				else {
					// 不需要重试则直接结束
					dismissPD();
					
					// other problem just return payfail
					if (callback != null) {
						callback.onQueryPayResultFail(rsp.getRetCode(),
								rsp.getErrorMsg());
					}
					return;
				}
			}

			// Ends polling: closes the dialog if it is showing, sets finished so sendQuery sends
			// nothing more, and drops any queued message 2.
			public void dismissPD() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finished = true;
				if (handler != null)
					handler.removeMessages(2);
			}

			private void showRetryOrTimeoutDialog() {
				// With maxRetries 3, the first three failures each schedule a retry and count 3
				// down to 0; the fourth failure finds 0 and shows the dialog, so four queries run
				// before the user is asked.
				if (remainingRetries > 0) {
					remainingRetries--;
					if (handler != null)
						handler.sendEmptyMessageDelayed(2, delayMillis);
				} else {
					// 次数用尽，询问用户是否继续查询
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					EventLog.record("search_callback", null);
					final CommonDialog.Builder builder = new CommonDialog.Builder(
							activity);
					// The dialog is not cancelable, so the user must press continue or cancel to
					// close it.
					builder.setTitle(ResourceLookup.getString(activity,
							"ipay_common_dialog_title"))
							.setCancelable(false)
							.setPositiveButton(
									ResourceLookup.getString(activity,
											"pay_querying_Ensure"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// 继续查询
											EventLog.record("continue_callback",
													null);
											if (dialog != null) {
												dialog.dismiss();
											}
											// The count is reset before message 3 so the restarted
											// round gets full retries; finished is still false on
											// this path, so the restart can send.
											remainingRetries = maxRetries;
											handler.sendEmptyMessage(3);
										}
									})

							.setNegativeButton(
									ResourceLookup.getString(activity,
											"pay_querying_Cancel"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// 取消不再支付
											EventLog.record("cancel_callback",
													null);
											// Sets finished and drops queued retries before the
											// cancel is reported, so no late query can follow it.
											dismissPD();
											if (dialog != null) {
												dialog.dismiss();
											}
											callback.onQueryPayResultCancel();
										}
									});
					if (!isCharge) {
						builder.setMessage(ResourceLookup.getString(activity,
								"pay_query_payresult_time_out"));
					} else {
						builder.setMessage(ResourceLookup.getString(activity,
								"pay_query_chargeresult_time_out"));
					}
					builder.show();
				}
			}
		};

		sendQuery(queryReq, queryListener);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this object, so
	 * messages are handled there; what 2 resends the current request and what 3 restarts the whole
	 * query with the stored arguments.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				sendQuery(queryReq, queryListener);
				break;
			case 3:
				queryPayResult(isCharge, orderId, timeoutFlag, callback);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Every send passes through this check; finished is never cleared in this class, so once
	 * polling has ended, later sends do nothing, even those from a new queryPayResult call on the
	 * same instance.
	 */
	private void sendQuery(QueryReq queryReq,
			NetworkCallback queryListener) {
		if (!finished) {
			HttpReqTask.getInstance().query(queryReq, queryListener);
		}
	}
}
