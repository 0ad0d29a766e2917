/*
 * Abstract base for payment screens that receives SDK results through its PayHandler and turns
 * them into navigation, dialogs, data reloads or a final report to the shared IPayResultCallback.
 * The handler is given to the SDK in onCreate and again in onResume. Each message is dispatched on
 * msg.what, with msg.arg1 as a result code, msg.arg2 as a flag and msg.obj as the message text.
 * Message 10094 marks the payment complete, and later messages and the request-100 activity result
 * check that flag to report success and close via finishFullPyaHub. Error codes go either to
 * ErrorWrapper or to handleOrderError, which can call the subclass hooks onPayError, onPayWarning
 * and onPayRetry. Subclasses supply initData, which is rerun after most results to refresh the
 * screen.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.WebActivity;
import com.fentenix.ui.activity.minipay.BankCardActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;
import com.fentenix.utils.cache.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PayBaseActivity extends BaseActivity {
    private final String logTag = PayBaseActivity.class.getSimpleName();
    /**
     * Created in onCreate, so it is null before that callback runs.
     */
    PreferencesHelper preferencesHelper;
    /**
     * Set by PayHandler: true on message 10104, false on message 10103 just before onPayRetry.
     */
    protected boolean busy = false;
    /**
     * Built on the looper of the thread that constructs the activity, so handleMessage runs on
     * that thread whenever the SDK posts to it.
     */
    protected PayHandler handler = new PayHandler(Looper.myLooper());
    /**
     * Set true only by message 10094. Once true, messages 10081, 10082, 10096 and 10098, and
     * request code 100 in onActivityResult, report success with code 0 and close.
     */
    private boolean payCompleted = false;
    /**
     * Called after most results to refresh the screen, and once more on resume when
     * pendingInitData is set.
     */
    protected abstract void initData();
    /**
     * Fetched again in onCreate, so the activity uses whatever callback is registered when it is
     * created.
     */
    protected IPayResultCallback payCallback = CallbackUtil.getCallback();
    /**
     * Static, so it is shared by every PayBaseActivity. Messages 10081 and 10096 set it, so
     * whichever payment screen resumes next reruns initData once and clears it.
     */
    private static boolean pendingInitData = false;
    /**
     * Holds the last non-empty "url" from a message bundle. It is opened when message 10094
     * arrives with arg2 zero, or message 10096 arrives after completion.
     */
    private String returnUrl = "";

    /**
     * Called from handleOrderError for codes 6410 and 350.
     */
    protected abstract void onPayError(String message);

    /**
     * Called on message 10103, after busy is cleared, and on message 10108.
     */
    protected abstract void onPayRetry();

    /**
     * Called from handleOrderError for codes 6411 and 351.
     */
    protected abstract void onPayWarning(String message);

    /**
     * Confirming the tip goes to the bound-card list when the SDK has any bound cards, and
     * otherwise starts binding a new card for this payment.
     */
    private void showTipDialog(String txtValue) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setTitle("提  示")
                .setMessage(txtValue)
                .setCancelable(false)
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        // A null or empty list falls through to binding a new card.
                        List<?> arlCardBindBean = CoolPadPay.mSDKMain.getCardBindBeans();
                        if (arlCardBindBean != null && arlCardBindBean.size() > 0) {
                            Intent intent = new Intent(PayBaseActivity.this, BankCardActivity.class);
                            PayBaseActivity.this.startActivity(intent);
                            return;
                        }

                        // Passing false makes startBankCardPay ignore cardOrigin and build a
                        // bind-card order from the filtered pay types.
                        PayBaseActivity.this.startBankCardPay(false, 0L);
                    }
                });

        // The neutral button only closes the dialog and starts nothing.
        builder.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * With isIhaveABankCard true, pay types come from getChargeType(cardOrigin) and the match is
     * started as a charge through startCharge. With false, they come from getmFilterPayType and
     * the match is started as a card binding through startPay. Only the first entry whose PayType
     * is 6 is used; if there is none, nothing starts.
     */
    protected final void startBankCardPay(final boolean isIhaveABankCard, long cardOrigin) {
        ArrayList<Paytype_Schema> mUsablePayTypeList = isIhaveABankCard ? (ArrayList<Paytype_Schema>) CoolPadPay.mSDKMain.getChargeType(cardOrigin) : (ArrayList<Paytype_Schema>) CoolPadPay.mSDKMain.getmFilterPayType();
        for (Paytype_Schema paytype : mUsablePayTypeList) {
            if (paytype.PayType == 6) {
                // The order is built from a new schema that copies only four fields and has an
                // empty PayTypeDesc, so the SDK's list entry is left unchanged.
                Paytype_Schema result = new Paytype_Schema();
                result.Discount = paytype.Discount;
                result.IfSplit = paytype.IfSplit;
                result.Minpayfee = paytype.Minpayfee;
                result.PayType = paytype.PayType;
                result.PayTypeDesc = "";
                if (isIhaveABankCard) {
                    OrderBean orderBean = CoolPadPay.mSDKMain.buildChargeInfo(result, cardOrigin);
                    orderBean.setPayByBind(0);
                    CoolPadPay.mSDKMain.startCharge(orderBean, this);
                } else {
                    OrderBean orderBean = CoolPadPay.mSDKMain.bulidBindCardInfo(result);
                    orderBean.setPayByBind(0);
                    CoolPadPay.mSDKMain.startPay(orderBean, this);
                }
                // Stops after the first PayType 6 entry, so later matches are never used.
                return;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payCallback = CallbackUtil.getCallback();
        preferencesHelper = new PreferencesHelper(this);
        // Hands this screen's handler to the SDK so SDK result messages reach handleMessage.
        CoolPadPay.mSDKMain.setHandler(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so the SDK gets this screen's handler even if another
        // screen set its own while this one was hidden.
        CoolPadPay.mSDKMain.setHandler(handler);
        // initData runs before the flag is cleared, so only one resumed screen consumes a pending
        // reload.
        if (pendingInitData) {
            initData();
            pendingInitData = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log("requestCode:" + requestCode);
        // Request 100 reports success when payCompleted is set and getRegLeadFlag() is 0, or
        // whenever the flag is 3 even if payCompleted is false. Example: payCompleted false and
        // flag 0 fall through to initData.
        if (requestCode == 100) {
            if (payCompleted && ViewInfoCache.getInstance().getRegLeadFlag() == 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("msg", "0");
                // The hub is closed before the callback receives code 0 and the app response sign.
                finishFullPyaHub();
                payCallback.onPayResult(0,
                        CoolPadPay.mSDKMain.getAppRespSign(), "");
            } else if (ViewInfoCache.getInstance().getRegLeadFlag() == 3) {
                finishFullPyaHub();
                payCallback.onPayResult(0,
                        CoolPadPay.mSDKMain.getAppRespSign(), "");
            } else {
                initData();
            }

        } else if (requestCode == 110) {
            initData();
        } else if (requestCode == 10) {
            // Request 10 is logged and passed on to the SDK unchanged.
            EventLog.onEvent("cupay_return_code", null);
            CoolPadPay.mSDKMain.onActivityResult(10, resultCode, data);
        } else {
            initData();
        }

    }


    public void setPassword() {
        // The "SET_PASSWORD" value under MODIFY_KEY tells the password screen which action to
        // perform.
        Intent intent = new Intent(this, AccountModifyPasswordActivity.class);
        intent.putExtra("MODIFY_KEY", "SET_PASSWORD");
        startActivity(intent);
    }

    public void modifyPassword() {
        Intent intent = new Intent(this, AccountCheckPasswordActivity.class);
        intent.putExtra("MODIFY_KEY", "MODIFY_PASSWORD");
        intent.putExtra("MODIFY_KEY", "MODIFY_PASSWORD");
        startActivity(intent);
    }


    public void modifyValues() {
        // Opens the same check screen as modifyPassword, differing only in the MODIFY_KEY value.
        Intent intent = new Intent(this, AccountCheckPasswordActivity.class);
        intent.putExtra("MODIFY_KEY", "MODIFY_VALUES");
        startActivity(intent);
    }

    /**
     * Builds a LoginEntity with reg type 3, maps isFirstLogin to setIsAccountSw and
     * isFirstSetPassword to setShowReg, and leaves the login flow to userAuth.
     */
    public void acount(boolean isFirstLogin, boolean isFirstSetPassword) {
        LoginEntity loginEntity = new LoginEntity();
        loginEntity.setRegType(3);
        loginEntity.setIsAccountSw(isFirstLogin);
        loginEntity.setShowReg(isFirstSetPassword);
        loginEntity.setLogin(true);
        loginEntity.setPhoneOccupied(true);
        loginEntity.setCanBack(true);
        CoolPadPay.mSDKMain.userAuth(this, loginEntity);
    }


    public void serviceCenter() {
        startActivity(new Intent(this, ServiceCenterActivity.class));
    }

    protected final void openWebPage(String webUrl) {
        AppLog.log("webUrl:" + webUrl);
        // TextUtils.isEmpty is true for both null and "", so no page opens without a URL.
        if (!TextUtils.isEmpty(webUrl)) {
            // Started from CoolPadPay.mActivity rather than this activity, because callers usually
            // close the payment screens right after this call.
            Intent intent = new Intent(CoolPadPay.mActivity, WebActivity.class);
            intent.putExtra("PARAM_REQUIRED_STRING_URL",
                    webUrl);
            CoolPadPay.mActivity.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (payCompleted) {
            returnUrl = "";
        }
        super.onDestroy();
    }

    // Shows the matching prompt for an order error code that needs special handling.
    private void handleOrderError(int code, String returnMag) {
        Map<String, String> params = new HashMap<String, String>();
        switch (code) {
            // 9876 opens the charge screen and shows no message.
            case 9876:
                Intent intent = new Intent();
                intent.setClass(PayBaseActivity.this, ChargeActivity.class);
                startActivity(intent);
                return;
            // Confirming this dialog closes the payment screens with finishFullPyaHub.
            case 2020:
                new CommonDialog.Builder(PayBaseActivity.this)
                        .setTitle("提示").setMessage(returnMag)
                        .setPositiveButton(
                                "确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        finishFullPyaHub();
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }).show();
                return;
            case 6411:
            case 351:
                onPayWarning(returnMag);
                return;
            case 6410:
            case 350:
                onPayError(returnMag);
                return;
            // 6903 only reloads the screen data.
            case 6903:
                initData();
                return;
            // 339 shows a fixed text instead of the server message.
            case 339:
                showTipDialog("你在银行预留的手机号已更改，请重新绑定或选择其他银行卡");
                params.put("msg", "-98");
                return;
            // These codes show the server message in the tip dialog, which can lead to the card
            // list or to binding a card.
            case 123:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:
            case 338:
            case 6200:
            case 6999:
                params.put("msg", "-98");
                showTipDialog(returnMag);


                return;
            // These codes show a fixed card-expiry text in the tip dialog.
            case 101:// 卡过期
            case 320:
            case 321:
            case 1001:
            case 6420:
            case 6421:
                String content = "你的银行卡绑定时间已过期，请重新绑定或选择其他银行卡";
                showTipDialog(content);
                params.put("msg", "-98");
                return;
            // These codes show the server message with only a confirm button, which closes the
            // dialog and navigates nowhere.
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 6250:
            case 6251:
            case 6252:
            case 6253:
            case 6254:
            case 6255:
                new CommonDialog.Builder(PayBaseActivity.this)
                        .setTitle("提示").setMessage(returnMag)
                        .setPositiveButton(
                                "确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }).show();
                params.put("msg", "-97");
                params.put("code", code + "");
                return;
            // Codes not listed here are ignored.
            default:
                break;

        }
    }

    /**
     * Inner, non-static class, so messages reach the enclosing activity's fields and hooks.
     * Registered with the SDK as that activity's handler.
     */
    public final class PayHandler extends Handler {
        public PayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            int code = msg.arg1;
            int arg2 = msg.arg2;
            String returnMag = (String) msg.obj;
            Map<String, String> params = new HashMap<String, String>();
            Bundle bundle = msg.getData();
            // The URL is captured before dispatch, for every what, so a later completion message
            // can open it.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("url"))) {
                returnUrl = bundle.getString("url");
            }


            // Checked before the switch, so these two codes go to ErrorWrapper whatever msg.what
            // is, even -987124.
            if (code == ErrorWrapper.IPAY_ERROR.INVALID_TOKEN_EXCEPTION_2020.getCode() || code == ErrorWrapper.IPAY_ERROR.INVALID_DC_EXCEPTION_2010.getCode()) {
                ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, returnMag);
                return;
            }

            switch (msg.what) {

                // -987124 closes only this activity and sends no callback.
                case -987124:
                    finish();
                    return;
                // Besides reloading now, 10081 sets pendingInitData so the next resumed screen
                // reloads too. After completion it closes all screens and reports 0.
                case 10081:
                    pendingInitData = true;
                    initData();
                    if (payCompleted) {
                        finishFullPyaHub();
                        payCallback.onPayResult(0,
                                CoolPadPay.mSDKMain.getAppRespSign(), "");
                        Map<String, String> mapPostParam = new HashMap<String, String>();
                        mapPostParam.put("msg", "0");
                        return;
                    }
                    break;
                // After completion, 10082 reports 0 before closing the screens. Otherwise the code
                // goes to ErrorWrapper after the reload.
                case 10082:
                    initData();
                    if (payCompleted) {
                        payCallback.onPayResult(0,
                                CoolPadPay.mSDKMain.getAppRespSign(), "");
                        finishFullPyaHub();
                        Map<String, String> mapPostParam = new HashMap<String, String>();
                        mapPostParam.put("msg", "0");
                        return;
                    }
                    ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, returnMag);
                    params.put("msg", "-97");
                    params.put("code", code + "");
                    return;
                case 10091:
                    ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, returnMag);
                    return;
                // 10093 and 10106 pass the message text to on517Call.
                case 10093:
                case 10106:
                    params.put("msg", "-96");
                    CoolPadPay.mSDKMain.on517Call(PayBaseActivity.this, returnMag);
                    return;
                // 10094 marks completion. With arg2 zero it opens returnUrl, clears CacheUtil,
                // closes the screens and reports arg1 rather than 0. Any other arg2 only records
                // completion, leaving a later message or request-100 result to report.
                case 10094:

                    payCompleted = true;

                    if (0 == arg2) {
                        openWebPage(returnUrl);
                        CacheUtil.clear();
                        finishFullPyaHub();
                        payCallback.onPayResult(code,
                                CoolPadPay.mSDKMain.getAppRespSign(), "");
                        params.put("msg", code + "");
                        return;
                    }
                    break;
                // Codes outside this list go to ErrorWrapper, and listed codes go to
                // handleOrderError. Example: code 6420 is listed, so handleOrderError shows the
                // card-expiry tip dialog. Code 9876 is not listed here, so under 10095 it goes to
                // ErrorWrapper.
                case 10095:
                    if (code != 123 && code != 6903 && code != 6420 && code != 6421
                            && code != 6251 && code != 6254 && code != 6252 && code != 6255 && code != 6253
                            && code != 338 && code != 339
                            && code != 6410 && code != 6411 && code != 2020) {
                        ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, returnMag);
                        params.put("msg", "-97");
                        params.put("code", code + "");
                        return;
                    }
                    handleOrderError(code, returnMag);
                    return;
                // Same as 10081 except that, after completion, it also opens returnUrl before
                // closing.
                case 10096:
                    pendingInitData = true;
                    initData();
                    if (payCompleted) {
                        openWebPage(returnUrl);
                        finishFullPyaHub();
                        payCallback.onPayResult(0,
                                CoolPadPay.mSDKMain.getAppRespSign(), "");
                        params.put("msg", "0");
                        return;
                    }
                    break;
                case 10097:
                    ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, returnMag);
                    params.put("msg", "-97");
                    params.put("code", code + "");
                    return;
                // Without completion, 10098 does nothing.
                case 10098:
                    if (payCompleted) {
                        params.put("msg", "0");
                        payCallback.onPayResult(0,
                                CoolPadPay.mSDKMain.getAppRespSign(), "");
                        finishFullPyaHub();
                        return;
                    }
                    break;
                case 10099:
                    params.put("msg", "-97");
                    params.put("code", code + "");
                    ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, returnMag);
                    return;
                // Like 10095, but 9876 and the 6900 error code also go to handleOrderError, so
                // only this message can open the charge screen.
                case 10101:
                    if (code != 123 && code != 9876 && code != 6903 && code != 6420 && code != 6421
                            && code != ErrorWrapper.IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6900.getCode()
                            && code != 6251 && code != 6254 && code != 6252 && code != 6255 && code != 6253
                            && code != 338 && code != 339
                            && code != 6410 && code != 6411 && code != 2020) {
                        ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, returnMag);
                        params.put("msg", "-97");
                        params.put("code", code + "");
                        return;
                    }
                    handleOrderError(code, returnMag);
                    return;
                case 10103:
                    busy = false;
                    onPayRetry();
                    break;
                // The toast is skipped for an empty or null message, but busy is set either way.
                case 10104:
                    if (!TextUtils.isEmpty(returnMag)) {
                        showToastAtCenter(returnMag);
                    }
                    busy = true;
                    break;
                // Unlike 10103, this retries without clearing busy.
                case 10108:
                    onPayRetry();
                    break;


                default:
                    // A zero code under an unknown what is ignored, and any other code goes to
                    // ErrorWrapper.
                    if (code != 0) {
                        ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, returnMag);
                    }
                    break;
            }
        }

    }


}
