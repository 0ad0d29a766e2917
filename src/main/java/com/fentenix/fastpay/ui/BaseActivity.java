package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fentenix.core.PayManager;
import com.fentenix.core.protocol.response.ResponseData;
import com.fentenix.fastpay.callback.PayCallback;
import com.fentenix.fastpay.view.TitleBarManageOneClick;
import com.fentenix.ui.resource.ResourceLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the fast-pay screens (card number, holder details, SMS code). It keeps every open
 * fast-pay screen so the whole flow can be closed at once, and asks before back ends the payment
 * on the first screen of the flow.
 */
public class BaseActivity extends Activity {

    /**
     * Holds screens from onCreate until onDestroy, or until finishOneKeyPay clears it. It is
     * static, so it spans all fast-pay screens in the process.
     */
    private static final List<BaseActivity> oneKeyPayScreens = new ArrayList<BaseActivity>();

    /** True for the first fast-pay screen of a payment: leaving it ends the payment. */
    protected boolean isRootActivity;

    private AlertDialog backDialog;

    /**
     * Takes PayManager's results for the card screens; the SMS screen has its own handler with
     * dialogs. Failures and cancels close the flow and report to PayManager.callback.
     */
    protected final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Must be set before results arrive; PayFaceMain.pay does this.
            PayCallback callback = PayManager.callback;
            // RESENT and RESEND_FAILED are not handled here, because only the SMS screen sends
            // resend.
            switch (msg.arg1) {
                case PayManager.SUCCESS:
                    // The screens close before the callback, so the caller sees the flow already
                    // ended.
                    finishOneKeyPay();
                    callback.onSuccess();
                    break;
                case PayManager.RETRY:
                    // Repeats the last request with this handler; a second busy reply comes back
                    // as REFUSED.
                    PayManager.retry(BaseActivity.this, this);
                    break;
                case PayManager.FAILED:
                case PayManager.PAY_FAILED:
                    PayManager.showMessage(BaseActivity.this, (String) msg.obj);
                    finishOneKeyPay();
                    callback.onFailure();
                    break;
                case PayManager.CANCELLED:
                    PayManager.showMessage(BaseActivity.this, (String) msg.obj);
                    finishOneKeyPay();
                    callback.onCancel();
                    break;
                case PayManager.REFUSED:
                    onRefused((ResponseData) msg.obj);
                    break;
                case PayManager.MESSAGE:
                    PayManager.showMessage(BaseActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    /** A refused step: as on the SMS screen, the type says where to go, an empty one to stay. */
    private void onRefused(ResponseData data) {
        // Reads a null type as empty.
        String type = data.type == null ? "" : data.type;
        PayManager.showMessage(this, data.getError().message);
        // Only the two card screens are targets; any other type falls through to the checks below.
        Class<?> target = "cardno".equalsIgnoreCase(type) ? InputBankCarNoActivity.class
                : "cardinfo".equalsIgnoreCase(type) ? InputBankCarMoreInfoActivity.class : null;
        if ("exit".equalsIgnoreCase(type)) {
            finishOneKeyPay();
            PayManager.callback.onFailure();
        } else if (target != null && target != getClass()) {
            Intent intent = new Intent(this, target);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (type.length() == 0 && data.getError().code >= 0 && data.getError().code <= 5) {
            finishOneKeyPay();
            PayManager.callback.onCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oneKeyPayScreens.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps its window from outliving the screen.
        oneKeyPayScreens.remove(this);
        if (backDialog != null) {
            backDialog.dismiss();
        }
        super.onDestroy();
    }

    /** The step's title bar: its title, the bank sub title, and back as the back key. */
    protected void initTitleBar(String title) {
        View titleView = findViewById(ResourceLookup.getId(this, "fentenix_oneclick_title_bar"));
        TitleBarManageOneClick titleBar = new TitleBarManageOneClick(this, titleView);
        titleBar.setMasterTitle(title);
        titleBar.setSubTitle(ResourceLookup.getString(this, "bank_common_sub_title"));
        // The -1 drawable is never applied, because the image is hidden.
        titleBar.setRightImageView(-1, View.GONE);
        titleView.findViewById(ResourceLookup.getId(this, "title_bar_layout_back")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyBack();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        onKeyBack();
    }

    /** Back: a root screen asks before ending the payment; any other goes one step back. */
    public void onKeyBack() {
        if (!isRootActivity) {
            finish();
            return;
        }
        // Kept so cancel and onDestroy can dismiss it.
        backDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定放弃本次支付吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onKeyBackSure();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onKeyBackCancle();
                    }
                })
                .show();
    }

    /** The user stays: the question closes. */
    public void onKeyBackCancle() {
        if (backDialog != null) {
            backDialog.dismiss();
            backDialog = null;
        }
    }

    /** The user leaves: every fast-pay screen closes and the payment is reported cancelled. */
    public void onKeyBackSure() {
        // The dialog closes first, then the screens, and then the caller is told.
        onKeyBackCancle();
        finishOneKeyPay();
        PayManager.callback.onCancel();
    }

    /** Closes every open fast-pay screen. */
    protected void finishOneKeyPay() {
        // Iterates over a copy, since onDestroy removes screens from the list.
        for (BaseActivity screen : new ArrayList<BaseActivity>(oneKeyPayScreens)) {
            screen.finish();
        }
        // Cleared at once, so a screen created afterwards starts a fresh list before the finished
        // screens reach onDestroy.
        oneKeyPayScreens.clear();
    }
}
