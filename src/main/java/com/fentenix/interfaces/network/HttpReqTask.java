/*
 * Runs each cashier command in three steps: onPreExecute on the main thread, the POST on a new
 * thread named after the command, then onPostExeute for a parsed reply or onError for a transport
 * or JSON failure, back on the main thread. Request bodies come from Body objects, and send adds
 * the session token when a body has none. exchange and read do the blocking I/O, and onMain runs
 * work inline or posts it to the main looper.
 */
package com.fentenix.interfaces.network;

import android.os.Handler;
import android.os.Looper;

import com.fentenix.AppSession;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.network.protocol.request.BegSessionCardPayReq;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.request.PaypwdCheckReq;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.request.SetAccountInfoReq;
import com.fentenix.interfaces.paycode.OpenIDRetCode;
import com.fentenix.network.NetworkCallback;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's commands to the cashier server: each request is POSTed as JSON (plus the
 * session "Token") to {@code <cashier_server_url>/<Cmd>} on a background thread, and the callback
 * runs on the main thread (see NetworkCallback for the order of its calls).
 */
public class HttpReqTask {
	private static final HttpReqTask instance = new HttpReqTask();

	/**
	 * The connect timeout is fixed for every exchange, while the read timeout is a parameter so
	 * other callers of exchange can choose their own.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 20000;

	/** A request that writes its keys into the JSON body. */
	public interface Body {
		/**
		 * Gets an empty object and must return a non-null one to send, normally out itself, since
		 * send calls has on the result.
		 */
		JSONObject writeTo(JSONObject out) throws JSONException;
	}

	private HttpReqTask() {
	}

	public static HttpReqTask getInstance() {
		return instance;
	}

	/** Also takes BegSessionCoolPadPayReq. */
	public void begSession(BegSessionCardPayReq req, NetworkCallback callback) {
		send("BegSession", req, callback, true);
	}

	public void setAccountInfo(SetAccountInfoReq req, NetworkCallback callback) {
		send("SetAccountInfo", req, callback, true);
	}

	public void paypwdCheck(PaypwdCheckReq req, NetworkCallback callback) {
		send("PaypwdCheck", req, callback, true);
	}

	/** The payer signed in as this account (reply: AccountChangeRsp). */
	public void accountChange(final AccountBean account, NetworkCallback callback) {
		// The account's fields are read when send builds the body on the calling thread, so
		// account must be non-null at that point.
		send("AccountChange", new Body() {
			@Override
			public JSONObject writeTo(JSONObject out) throws JSONException {
				return out.put("LoginName", account.loginName)
						.put("UserID", account.userID).put("UserToken", account.token);
			}
		}, callback, true);
	}

	/** Also takes ComboOrderReq. */
	public void order(OrderReq req, NetworkCallback callback) {
		send("Order", req, callback, true);
	}

	/** No dismissPD: QueryPayResult's dismissPD ends its polling, so it calls it itself. */
	public void query(QueryReq req, NetworkCallback callback) {
		send("Query", req, callback, false);
	}

	private void send(final String cmd, Body body, final NetworkCallback callback,
			final boolean dismissAfter) {
		// Off the main thread this call is posted; finish also posts to the main looper and posts
		// run in order, so onPreExecute still comes before the result.
		onMain(new Runnable() {
			@Override
			public void run() {
				callback.onPreExecute();
			}
		});

		// The address and the token are read on the calling thread.
		final String url = ResourceLookup.getString(AppSession.getInstance().getContext(), "cashier_server_url")
				+ "/" + cmd;
		final JSONObject request;
		try {
			request = body.writeTo(new JSONObject());
			// A body that sets its own Token keeps it; otherwise the session's token is added.
			if (!request.has("Token")) {
				request.put("Token", AppSession.getInstance().getToken());
			}
		} catch (JSONException e) {
			// A body that cannot be written ends without starting a thread: onError gets
			// RETCODE_NETWORK_EXCEPTION, followed by dismissPD when dismissAfter is set.
			finish(callback, error(OpenIDRetCode.RETCODE_NETWORK_EXCEPTION, "请求数据错误"), false, dismissAfter);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = null;
				JSONObject error = null;
				try {
					AppLog.debug("POST " + url);
					reply = exchange(url, request.toString(), READ_TIMEOUT_MS);
					AppLog.debug(cmd + " reply: " + reply);
				} catch (ConnectException e) {
					error = error(OpenIDRetCode.RETCODE_UNNCONNECT, "网络未连接，请检查网络设置");
				} catch (UnknownHostException e) {
					error = error(OpenIDRetCode.RETCODE_UNNCONNECT, "网络未连接，请检查网络设置");
				} catch (NoRouteToHostException e) {
					error = error(OpenIDRetCode.RETCODE_UNNCONNECT, "网络未连接，请检查网络设置");
				} catch (SocketTimeoutException e) {
					// A connect or read timeout lands here, under the no-response code, which
					// keeps it apart from a failed connection.
					error = error(OpenIDRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP, "请求无响应，请稍后重试");
				} catch (IOException e) {
					error = error(OpenIDRetCode.RETCODE_NETWORK_EXCEPTION, "网络异常，请重试");
				} catch (JSONException e) {
					error = error(OpenIDRetCode.RETCODE_NETWORK_EXCEPTION, "网络异常，请重试");
				}
				if (error != null) {
					AppLog.error(cmd + " failed: " + error);
				}
				// Exactly one of onPostExeute or onError runs; on success reply is non-null
				// because exchange either returns a parsed object or throws.
				finish(callback, error == null ? reply : error, error == null, dismissAfter);
			}
		}, "cashier-" + cmd).start();
	}

	/** POSTs body as JSON and reads the reply's JSON; PayManager's fast-pay steps use it too. */
	public static JSONObject exchange(String url, String body, int readTimeoutMs) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(readTimeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Fixed-length streaming sends a Content-Length header and keeps the connection from
			// buffering the whole body itself.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			// For HTTP error statuses getInputStream throws an IOException, so such replies reach
			// the callback as network errors and their body is never parsed.
			return new JSONObject(read(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
			// split across two 4096-byte chunks still decodes correctly.
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** The JSON onError gets: {"RetCode": code, "ErrMsg": msg}, without CmdID. */
	private static JSONObject error(int code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("RetCode", code);
			json.put("ErrMsg", msg);
		} catch (JSONException e) {
			// put of an int and a string does not throw
		}
		return json;
	}

	private void finish(final NetworkCallback callback, final JSONObject json, final boolean replied,
			final boolean dismissAfter) {
		onMain(new Runnable() {
			@Override
			public void run() {
				if (replied) {
					callback.onPostExeute(json);
				} else {
					callback.onError(json);
				}
				// dismissPD runs after the result callback, so the outcome is handled first.
				if (dismissAfter) {
					callback.dismissPD();
				}
			}
		});
	}

	private void onMain(Runnable r) {
		// On the main thread the work runs inline, which keeps onPreExecute ahead of the network
		// work when send is called from the UI.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
