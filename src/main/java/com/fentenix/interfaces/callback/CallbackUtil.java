package com.fentenix.interfaces.callback;

/**
 * Holds the app's result callback for the pay screens.
 */
public class CallbackUtil {

    /**
     * One callback for the whole process: setting another replaces it, and null clears it.
     */
    private static IPayResultCallback callback;

    public static IPayResultCallback getCallback() {
        return callback;
    }

    public static void setCallback(IPayResultCallback payResultCallback) {
        callback = payResultCallback;
    }
}
