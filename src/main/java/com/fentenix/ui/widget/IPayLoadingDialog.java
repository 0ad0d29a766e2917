package com.fentenix.ui.widget;

import android.content.Context;

/**
 * Spinner shown while a pay channel starts. Callers set the message, then show and dismiss it;
 * a touch outside does not close it.
 */
public class IPayLoadingDialog extends android.app.ProgressDialog {

    public IPayLoadingDialog(Context context) {
        super(context);
        // A spinner with no progress value. The back key can still cancel it; only outside touches
        // are ignored.
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
