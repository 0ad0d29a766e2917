package com.fentenix.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.paycode.OpenIDRetCode;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.LoadingHelper;

/**
 * Shows an error of a pay step to the payer: a dialog with the server's message, or with a text
 * for the code when the server gave none. A token or DC error ends the session: confirming closes
 * the pay screens, as handleOrderError does for 2020.
 */
public class ErrorWrapper {

    public enum IPAY_ERROR {
        INVALID_TOKEN_EXCEPTION_2020(2020, "支付会话已超时，请重新发起支付"),
        INVALID_DC_EXCEPTION_2010(2010, "登录状态已失效，请重新发起支付"),
        ILLEGAL_OP_EXCEPTION_6900(6900, "订单正在处理中，请稍后查询");

        private final int code;
        private final String text;

        IPAY_ERROR(int code, String text) {
            this.code = code;
            this.text = text;
        }

        public int getCode() {
            return code;
        }
    }

    private final Activity activity;

    private ErrorWrapper(Activity activity) {
        this.activity = activity;
    }

    public static ErrorWrapper init(Activity activity) {
        return new ErrorWrapper(activity);
    }

    public void onWrapper(int code, String msg) {
        // The pay step that failed has ended, so its loading dialog goes.
        LoadingHelper.dismiss();
        // Code 0 without a message is a failed channel start; the result query that follows
        // tells the payer the outcome.
        if ((code == 0 && TextUtils.isEmpty(msg)) || activity == null || activity.isFinishing()) {
            return;
        }
        final String message = TextUtils.isEmpty(msg) ? textFor(code) : msg;
        final boolean sessionEnded = code == IPAY_ERROR.INVALID_TOKEN_EXCEPTION_2020.getCode()
                || code == IPAY_ERROR.INVALID_DC_EXCEPTION_2010.getCode();
        new CommonDialog.Builder(activity).setTitle("提  示").setMessage(message)
                .setCancelable(!sessionEnded)
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (sessionEnded) {
                            endSession();
                        }
                    }
                }).show();
    }

    private void endSession() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishFullPyaHub();
        } else {
            activity.finish();
        }
    }

    // Text for a code the server sent no message for. 350/351 are the old names of 6410/6411.
    private static String textFor(int code) {
        for (IPAY_ERROR error : IPAY_ERROR.values()) {
            if (error.code == code) {
                return error.text;
            }
        }
        switch (code) {
            case 350:
            case 6410:
                return "支付金额超过免密额度，请输入支付密码";
            case 351:
            case 6411:
                return "支付密码错误，请重新输入";
            case OpenIDRetCode.RETCODE_NETWORK_EXCEPTION:
                return "网络异常，请重试";
            case OpenIDRetCode.RETCODE_UNNCONNECT:
                return "网络未连接，请检查网络设置";
            case OpenIDRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP:
                return "服务器无响应，请稍后重试";
            case 1010:
                return "您尚未登录，请先登录";
            case 4230:
                return "余额不足或支付金额有误";
            case 4240:
                return "支付密码错误或账号异常";
            case 6903:
                return "余额不足";
            case 6420:
                return "银行卡已过期，请重新绑定";
            case 6421:
                return "银行卡无法扣款，请选择其他银行卡";
            case 6999:
                return "银行卡已过期、状态异常或不支持网络支付";
            case 20001:
                return "暂不支持该支付方式，请选择其他支付方式";
            default:
                return "支付失败（错误码 " + code + "），请稍后重试";
        }
    }
}
