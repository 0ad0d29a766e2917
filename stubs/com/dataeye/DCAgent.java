// Stand-in for the DataEye analytics SDK's com.dataeye.DCAgent (not served by any registry here).
// Analytics has no effect on payments, so these calls do nothing.
package com.dataeye;

import android.content.Context;

public class DCAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
