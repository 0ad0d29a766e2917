package com.fentenix.interfaces.callback;

/**
 * The app's result callback.
 */
public interface IPayResultCallback {

    /**
     * @param code 0 paid; 2 cancelled by the user; 3 not payable here or session start failed;
     *             otherwise the server's code
     * @param sign the server's signature of a successful result, else ""
     * @param msg  a message for the user
     */
    void onPayResult(int code, String sign, String msg);
}
