package com.fentenix.sdk.main;

import android.app.Activity;

import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.paycode.OpenIDRetCode;

/**
 * Public entry of the cashier SDK. An app calls {@link #startPay} with its order; the result comes
 * back once through {@link IPayResultCallback#onPayResult(int, String, String)}.
 */
public class CoolPadPay {

    public static SDKMain mSDKMain;
    public static Activity mActivity;
    public static IPayResultCallback mPayResultCallback;

    /** Session-start error codes passed to the app unchanged; any other code is reported as 3. */
    public static final int[] ERROR_TO_CP = {
            OpenIDRetCode.RETCODE_NETWORK_EXCEPTION,
            OpenIDRetCode.RETCODE_UNNCONNECT,
            OpenIDRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP
    };

    /**
     * Opens a cashier session for the app's order and shows the pay hub.
     *
     * @param horOrVer orientation flag kept by SDKMain for the pay screens
     * @param cpOrder  the app's order as CpOrder XML
     */
    public static void startPay(Activity activity, int horOrVer, String appId, String cpOrder,
            IPayResultCallback callback) {
        mActivity = activity;
        mSDKMain = SDKMain.getInstance(activity, horOrVer);
        mPayResultCallback = callback;
        CallbackUtil.setCallback(callback);
        mSDKMain.init(appId, cpOrder);
        mSDKMain.onPreCallPayHub();
    }
}
