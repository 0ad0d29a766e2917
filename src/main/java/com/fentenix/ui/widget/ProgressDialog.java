package com.fentenix.ui.widget;

import android.app.Activity;
import android.content.Context;

/**
 * Progress shown while the pay result is queried. It shows itself when created, with the given
 * text, and stays until the query ends and dismisses it; the user cannot cancel it.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
        // Blocks the back key and outside touches, so only a dismiss() from code closes it.
        setCancelable(false);
        // Only a running activity has a window to show a dialog in.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            // With any other context the dialog is built but never shown.
            show();
        }
    }
}
