package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's screens. It keeps track of every open screen so the whole cashier can be
 * closed at once, and offers keyboard and toast helpers.
 */
public abstract class BaseActivity extends Activity {

    // Every screen between onCreate and onDestroy, oldest first.
    private static final List<BaseActivity> liveActivities = new ArrayList<BaseActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the list only holds live screens.
        liveActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        liveActivities.remove(this);
        super.onDestroy();
    }

    public void onHomePressed() {
    }

    public void onHomeLongPressed() {
    }

    /** Closes every open cashier screen, this one included. */
    public void finishFullPyaHub() {
        // Iterates over a copy, since onDestroy removes screens from the list.
        for (BaseActivity activity : new ArrayList<BaseActivity>(liveActivities)) {
            // Skips screens that are already finishing, so finish is not called twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void showToastAtCenter(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void closedSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Falls back to the decor view when nothing has focus, because hiding the keyboard needs a
        // window token.
        IBinder token = focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken();
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /** Opens the keyboard for view; posted, so it also works while the screen is being built. */
    public void showSoftKeyBoard(final View view) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        view.requestFocus();
        // The 200 ms delay lets the view attach and take focus before showSoftInput asks for the
        // keyboard.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}
