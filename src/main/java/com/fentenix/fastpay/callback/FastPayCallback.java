package com.fentenix.fastpay.callback;

/**
 * Result of a fast (one-click bank card) payment, as the pay channel receives it from
 * PayFaceMain.pay.
 */
public interface FastPayCallback {

    void onSuccess();

    /**
     * The payment was refused or failed; onCancel covers the user leaving.
     */
    void onFail();

    void onCancel();
}
