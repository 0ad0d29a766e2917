package com.fentenix.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.AppSession;
import com.fentenix.core.protocol.request.RequestParam;
import com.fentenix.core.protocol.response.ResponseData;
import com.fentenix.fastpay.callback.PayCallback;
import com.fentenix.fastpay.ui.BaseActivity;
import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivity;
import com.fentenix.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.fastpay.ui.VerificationCodeActivity;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fast-pay client. Each step is a POST of
 * {"Cmd": "start"|"cardno"|"cardinfo"|"verifycode"|"resend", "TokenID": .., "Params": [{"Name": .., "Value": ..}]}
 * to {@code <cashier_server_url>/fastpay} on a background thread; the reply (see ResponseData) goes
 * back to the caller's Handler as a status in msg.arg1, or opens the screen the server asks for.
 */
public class PayManager {

    public static final int RETRY = 20310;          // repeat the last request
    public static final int FAILED = 20311;         // no usable reply; obj = message
    public static final int REFUSED = 20312;        // RetCode != 0; obj = ResponseData
    public static final int SUCCESS = 20410;
    public static final int PAY_FAILED = 20411;     // obj = message
    public static final int MESSAGE = 20412;        // obj = message
    public static final int CANCELLED = 20413;      // obj = message
    public static final int RESENT = 20510;
    public static final int RESEND_FAILED = 20511;  // arg2 = RetCode, obj = message
    /**
     * Compared with RetCode in deliver; it is never sent to the handler as msg.arg1.
     */
    public static final int SERVER_BUSY = 1010;     // RetCode asking for one more try

    /** Result callback of the fast payment in progress (set by PayFaceMain.pay). */
    public static PayCallback callback;

    /**
     * Static state shared by every step, so only one payment runs at a time; a second start
     * replaces the TokenID.
     */
    private static String tokenID;
    private static String lastCmd;
    private static RequestParam[] lastParams;
    /**
     * Set only by retry and cleared by sendRequest, so each new request gets its own single busy
     * retry.
     */
    private static boolean retried;

    /** Starts the steps of the payment whose TokenID the order reply carried. */
    public static void start(Activity activity, String tokenID, Handler handler) {
        PayManager.tokenID = tokenID;
        sendRequest(activity, "start", new RequestParam[0], handler);
    }

    /**
     * Records the request so retry can repeat it, and resets the retry flag before posting.
     */
    public static void sendRequest(Activity activity, String cmd, RequestParam[] params, Handler handler) {
        lastCmd = cmd;
        lastParams = params;
        retried = false;
        post(activity, cmd, params, handler);
    }

    /** Repeats the last request once (after a busy reply). */
    public static void retry(Activity activity, Handler handler) {
        // Nothing has been sent yet, so there is nothing to repeat.
        if (lastCmd == null) {
            return;
        }
        retried = true;
        post(activity, lastCmd, lastParams, handler);
    }

    /** Asks for a new SMS code: 20510 when sent, 20511 otherwise. */
    public static void resend(Activity activity, Handler handler) {
        sendRequest(activity, "resend", new RequestParam[0], handler);
    }

    public static void showMessage(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    private static void post(final Activity activity, final String cmd, RequestParam[] params,
                             final Handler handler) {
        // Resources come from the application context once init has run, and from the calling
        // activity before that.
        Context context = AppSession.getInstance().getContext();
        final String url = ResourceLookup.getString(context != null ? context : activity,
                "cashier_server_url") + "/fastpay";
        final JSONObject body = new JSONObject();
        // A failed put is only logged, and the request still goes out with the fields added so
        // far.
        try {
            body.put("Cmd", cmd);
            body.put("TokenID", tokenID);
            JSONArray list = new JSONArray();
            for (RequestParam param : params) {
                list.put(new JSONObject().put("Name", param.name).put("Value", param.value));
            }
            body.put("Params", list);
        } catch (Exception e) {
            AppLog.error("fastpay request: " + e);
        }
        // The network call runs off the main thread. The result is posted back to the handler's
        // thread, so deliver and any screen it opens run there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = exchange(url, body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(activity, cmd, reply, handler);
                    }
                });
            }
        }).start();
    }

    /** The reply JSON, or null when the server could not be reached or answered no JSON. */
    private static JSONObject exchange(String url, JSONObject body) {
        try {
            return HttpReqTask.exchange(url, body.toString(), 30000);
        } catch (Exception e) {
            AppLog.error("fastpay " + url + ": " + e);
            return null;
        }
    }

    private static void deliver(Activity activity, String cmd, JSONObject reply, Handler handler) {
        Message msg = handler.obtainMessage();
        if (reply == null) {
            // With no reply there is no RetCode, hence arg2 -1. A resend gets its own failure code
            // so the SMS screen can tell it apart.
            msg.arg1 = "resend".equals(cmd) ? RESEND_FAILED : FAILED;
            msg.arg2 = -1;
            msg.obj = "网络连接失败，请稍后重试";
            handler.sendMessage(msg);
            return;
        }
        ResponseData data = new ResponseData(reply);
        // A reply without RetCode parses as -1 and so counts as a refusal.
        int code = data.getError().code;
        // A busy reply is tried once more; a second one counts as an ordinary refusal.
        boolean busy = code == SERVER_BUSY && !retried;
        // A resend is never retried and never opens a screen. arg2 is the RetCode, e.g. 1010 on a
        // first busy reply but -1 on a busy reply after a retry.
        if ("resend".equals(cmd)) {
            msg.arg1 = code == 0 ? RESENT : RESEND_FAILED;
            msg.arg2 = code == SERVER_BUSY && !busy ? -1 : code;
            msg.obj = data.getError().message;
        } else if (busy) {
            msg.arg1 = RETRY;
        } else if (code != 0) {
            msg.arg1 = REFUSED;
            msg.obj = data;
        } else if ("success".equals(data.type)) {
            msg.arg1 = SUCCESS;
        } else if ("fail".equals(data.type)) {
            msg.arg1 = PAY_FAILED;
            msg.obj = data.getError().message;
        } else if ("cancel".equals(data.type)) {
            msg.arg1 = CANCELLED;
            msg.obj = data.getError().message;
        } else if (openStep(activity, data)) {
            return;
        } else {
            msg.arg1 = MESSAGE;
            msg.obj = data.getError().message;
        }
        handler.sendMessage(msg);
    }

    /** Opens the screen of the next step; false when the reply names none. */
    private static boolean openStep(Activity activity, ResponseData data) {
        Intent intent;
        if ("cardno".equals(data.type)) {
            intent = new Intent(activity, InputBankCarNoActivity.class);
        } else if ("cardinfo".equals(data.type)) {
            intent = new Intent(activity, InputBankCarMoreInfoActivity.class);
        } else if ("verifycode".equals(data.type)) {
            intent = new Intent(activity, VerificationCodeActivity.class);
            // The whole reply goes along, so the SMS screen can read its Params, such as
            // GetSmsTime.
            intent.putExtra(VerificationCodeActivity.EXTRA_KEY_VERIFY, data);
            // Opened straight from the cashier (bound card), back on the SMS screen ends the payment.
            intent.putExtra(VerificationCodeActivity.EXTRA_KEY_ROOT_ACTIVITY, !(activity instanceof BaseActivity));
        } else {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
