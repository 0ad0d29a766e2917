package com.fentenix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentenix.network.NetworkCallback;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.resource.ResourceLookup;

import org.json.JSONObject;

/**
 * 验证当前支付密码. Extra MODIFY_KEY says what comes next: "MODIFY_PASSWORD" opens
 * AccountModifyPasswordActivity, "MODIFY_VALUES" opens AccountSmallAmountPasswordActivity.
 * Both get the checked password under PAY_PASSWORD.
 */
public class AccountCheckPasswordActivity extends AccountBaseActivity {
    /** The checked current password, passed on to the next screen. */
    static final String PAY_PASSWORD = "PAY_PASSWORD";

    private EditText passwordInput;
    private String modifyKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getLayoutId(this, "ipay_ui_account_check_password_layout"));
        modifyKey = getIntent().getStringExtra("MODIFY_KEY");
        passwordInput = (EditText) findViewById(ResourceLookup.getId(this, "et_account_password"));
        Button confirmButton = (Button) findViewById(ResourceLookup.getId(this, "btn_account_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = passwordInput.getText().toString();
                if (!isSixDigits(pwd)) {
                    showToastAtCenter("请输入6位数字支付密码");
                    return;
                }
                closedSoftKeyBoard();
                checkPassword(pwd);
            }
        });
    }

    static boolean isSixDigits(String pwd) {
        return pwd != null && pwd.length() == 6 && TextUtils.isDigitsOnly(pwd);
    }

    private void checkPassword(final String pwd) {
        showLoading("正在验证密码...");
        CoolPadPay.mSDKMain.paypwdCheck(pwd, new NetworkCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExeute(JSONObject json) {
                if (json != null && json.optInt("RetCode", -1) == 0) {
                    goNext(pwd);
                    return;
                }
                // A wrong password stays on this screen with an empty box.
                String errMsg = json == null ? "" : json.optString("ErrMsg");
                passwordInput.setText("");
                showToastAtCenter(TextUtils.isEmpty(errMsg) ? "支付密码错误，请重新输入" : errMsg);
            }

            @Override
            public void onError(JSONObject json) {
                onNetworkError(json);
            }

            @Override
            public void dismissPD() {
                AccountCheckPasswordActivity.this.dismissPD();
            }
        });
    }

    /** The next screen takes this one's place. */
    private void goNext(String pwd) {
        Intent intent;
        if ("MODIFY_VALUES".equals(modifyKey)) {
            intent = new Intent(this, AccountSmallAmountPasswordActivity.class);
        } else {
            intent = new Intent(this, AccountModifyPasswordActivity.class);
            intent.putExtra("MODIFY_KEY", "MODIFY_PASSWORD");
        }
        intent.putExtra(PAY_PASSWORD, pwd);
        startActivity(intent);
        finish();
    }
}
