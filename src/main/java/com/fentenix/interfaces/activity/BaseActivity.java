package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
 * closed at once, offers keyboard and toast helpers, and calls onHomePressed/onHomeLongPressed
 * when the Home key is pressed or held while the screen is in front.
 */
public abstract class BaseActivity extends Activity {

    // Every screen between onCreate and onDestroy, oldest first.
    private static final List<BaseActivity> liveActivities = new ArrayList<BaseActivity>();

    // The system closes its dialogs with reason "homekey" on Home and "recentapps" on a long press.
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                onHomePressed();
            } else if ("recentapps".equals(reason)) {
                onHomeLongPressed();
            }
        }
    };
    private boolean homeKeyReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivities.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(homeKeyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver, filter);
        }
        homeKeyReceiverRegistered = true;
    }

    @Override
    protected void onPause() {
        if (homeKeyReceiverRegistered) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        liveActivities.remove(this);
        super.onDestroy();
    }

    /** Called when Home is pressed while this screen is in front; does nothing by default. */
    public void onHomePressed() {
    }

    /** Called when Home is held (recent apps) while this screen is in front; does nothing by default. */
    public void onHomeLongPressed() {
    }

    /** Closes every open cashier screen, this one included. */
    public void finishFullPyaHub() {
        for (BaseActivity activity : new ArrayList<BaseActivity>(liveActivities)) {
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
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}
