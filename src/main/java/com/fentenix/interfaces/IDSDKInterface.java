package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;

/**
 * The SDK-level operations: pay or charge an order, query an order's result, and sign the payer
 * in (the sign-in service behind SDKMain's sdkInterface).
 */
public interface IDSDKInterface {

    void clearUserDC(Activity activity);

    /**
     * Sign-in and registration both report through IAuthCallback.
     */
    void userAuth(Activity activity, LoginEntity entity, IAuthCallback callback);

    void userRegister(Activity activity, LoginEntity entity, IAuthCallback callback);

    void startPay(OrderBean orderBean, Activity activity);

    /**
     * ignoreLastResult is passed through as given.
     */
    void startPay(OrderBean orderBean, Activity activity, int ignoreLastResult);

    void startCharge(OrderBean orderBean, Activity activity, PayCallback payCallback);

    /**
     * Charge without a callback, taking ignoreLastResult like startPay.
     */
    void startCharge(OrderBean orderBean, Activity activity, int ignoreLastResult);

    void query(boolean charge, String cporderID, int paytype, QueryPayResultCallback callback);

    /**
     * The same query with no callback.
     */
    void query(boolean charge, String cporderID, int paytype);
}
