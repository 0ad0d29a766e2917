package com.fentenix.fastpay.callback;

/**
 * Result of a fast payment, as the fast-pay screens report it through PayManager.callback.
 * PayFaceMain adapts it to the FastPayCallback of the pay channel.
 */
public interface PayCallback {

    void onSuccess();

    /**
     * Also sent when the server is unreachable and on an "exit" refusal.
     */
    void onFailure();

    void onCancel();
}
