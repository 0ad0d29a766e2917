package com.fentenix.utils;

import com.fentenix.sdk.main.CoolPadPay;

public class LoadingHelper {

    /** Closes the SDK's loading dialog, if a session shows one. */
    public static void dismiss() {
        // With no session this does nothing.
        if (CoolPadPay.mSDKMain != null) {
            CoolPadPay.mSDKMain.prograssBarDismiss();
        }
    }
}
