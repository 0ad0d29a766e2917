package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.AppLog;

import org.json.JSONObject;

/**
 * What the three account screens share: their loading dialog, the error dialog and the handling
 * of a network failure.
 */
abstract class AccountBaseActivity extends BaseActivity {
    private IPayLoadingDialog loadingDialog;

    void showLoading(String msg) {
        loadingDialog = new IPayLoadingDialog(this);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    void dismissPD() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void showErrorDialog(String title, String msg, int code) {
        AppLog.log("SetAccountInfo RetCode:" + code);
        new CommonDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** NetworkCallback.onError of the screens: the network error goes to ErrorWrapper. */
    void onNetworkError(JSONObject json) {
        int errCode = json == null ? -1 : json.optInt("RetCode", -1);
        String errMsg = json == null ? "" : json.optString("ErrMsg");
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = ResourceLookup.getString(this, "pay_network_unconnent");
        }
        ErrorWrapper.init(this).onWrapper(errCode, errMsg);
    }

    @Override
    protected void onDestroy() {
        dismissPD();
        super.onDestroy();
    }
}
