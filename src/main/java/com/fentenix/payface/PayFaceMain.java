package com.fentenix.payface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentenix.core.PayManager;
import com.fentenix.core.protocol.response.ResponseData;
import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.fastpay.callback.PayCallback;

/**
 * Entry of the fast (one-click bank card) payment: asks the fast-pay server for the first step of
 * the order's TokenID and opens its screen (card number for a new card, SMS code for a bound one).
 * The screens report through PayManager.callback, which forwards to the channel's FastPayCallback.
 */
public class PayFaceMain {

    private Context context;

    /** Keeps the context the start step shows its messages with (the cashier may close meanwhile). */
    public void init(Context context) {
        this.context = context;
    }

    /** payParam ({"TokenID": ..}) carries nothing else the steps need. */
    public void pay(final Activity activity, String tokenID, String payParam, final FastPayCallback callback) {
        final PayCallback adapter = new PayCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onFail();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
        PayManager.callback = adapter;
        final Context messageContext = context != null ? context : activity;
        // Only results that open no screen come back here: no fast-pay screen is open yet, so
        // anything but success or a retry ends the payment.
        PayManager.start(activity, tokenID, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case PayManager.SUCCESS:
                        adapter.onSuccess();
                        break;
                    case PayManager.RETRY:
                        PayManager.retry(activity, this);
                        break;
                    case PayManager.CANCELLED:
                        PayManager.showMessage(messageContext, (String) msg.obj);
                        adapter.onCancel();
                        break;
                    default:
                        PayManager.showMessage(messageContext, msg.obj instanceof ResponseData
                                ? ((ResponseData) msg.obj).getError().message : (String) msg.obj);
                        adapter.onFailure();
                        break;
                }
            }
        });
    }
}
