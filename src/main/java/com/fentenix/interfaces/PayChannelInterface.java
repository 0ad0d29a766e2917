package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * A pay channel: orders through the server and reports the outcome to the {@link PayCallback}.
 */
public interface PayChannelInterface {

    void startPay(OrderBean orderBean, PayCallback payCallback, Activity activity);

    /**
     * Takes the same inputs as startPay and also reports to payCallback.
     */
    void startComboPay(OrderBean orderBean, PayCallback payCallback, Activity activity);
}
