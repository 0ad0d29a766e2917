package com.fentenix.utils;

import android.content.Context;

public class DeviceInfo {

    /** The screen orientation: 1 portrait, 2 landscape (Configuration.ORIENTATION_*). */
    public static int getOrientation(Context context) {
        // Reads the current configuration, so the value changes after a rotation.
        return context.getResources().getConfiguration().orientation;
    }
}
