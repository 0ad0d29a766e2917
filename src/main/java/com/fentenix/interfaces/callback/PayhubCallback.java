package com.fentenix.interfaces.callback;

/**
 * Told by a pay task that the payment is starting.
 */
public interface PayhubCallback {

    /**
     * Carries no order data; it only marks the start.
     */
    void onPrePay();
}
