package com.fentenix;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide session state: the application context captured when the SDK starts, and the
 * token issued by the cashier server for the current account.
 */
public class AppSession {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AppSession instance = new AppSession();

    /**
     * Null until init runs; PayManager then reads its resources through the calling activity
     * instead.
     */
    private Context context;
    private String token;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return instance;
    }

    /** Keeps the application context, so no activity is held after it finishes. */
    public void init(Activity activity) {
        Context app = activity.getApplicationContext();
        context = app != null ? app : activity;
    }

    public Context getContext() {
        return context;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
