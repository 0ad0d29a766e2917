package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;

/**
 * The SDK-level operations: pay or charge an order, and query an order's result.
 */
public interface IDSDKInterface {

    void clearUserDC(Activity activity);

    void startPay(OrderBean orderBean, Activity activity);

    void startPay(OrderBean orderBean, Activity activity, int ignoreLastResult);

    void startCharge(OrderBean orderBean, Activity activity, PayCallback payCallback);

    void startCharge(OrderBean orderBean, Activity activity, int ignoreLastResult);

    void query(boolean charge, String cporderID, int paytype, QueryPayResultCallback callback);

    void query(boolean charge, String cporderID, int paytype);
}
