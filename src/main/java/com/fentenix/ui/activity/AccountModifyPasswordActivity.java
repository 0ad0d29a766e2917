package com.fentenix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.resource.ResourceLookup;

/**
 * 设置/修改支付密码. MODIFY_KEY "SET_PASSWORD" sets a first password; "MODIFY_PASSWORD" changes it
 * and needs the old one under PAY_PASSWORD (put by AccountCheckPasswordActivity).
 */
public class AccountModifyPasswordActivity extends AccountBaseActivity {
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private boolean isModify;
    private String oldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getLayoutId(this, "ipay_ui_account_modify_password_layout"));
        isModify = "MODIFY_PASSWORD".equals(getIntent().getStringExtra("MODIFY_KEY"));
        oldPassword = getIntent().getStringExtra(AccountCheckPasswordActivity.PAY_PASSWORD);
        TextView title = (TextView) findViewById(ResourceLookup.getId(this, "tv_account_title"));
        title.setText(isModify ? "修改支付密码" : "设置支付密码");
        newPasswordInput = (EditText) findViewById(ResourceLookup.getId(this, "et_account_new_password"));
        confirmPasswordInput = (EditText) findViewById(ResourceLookup.getId(this, "et_account_confirm_password"));
        Button confirmButton = (Button) findViewById(ResourceLookup.getId(this, "btn_account_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = newPasswordInput.getText().toString();
                if (!AccountCheckPasswordActivity.isSixDigits(pwd)) {
                    showToastAtCenter("请输入6位数字支付密码");
                    return;
                }
                if (!pwd.equals(confirmPasswordInput.getText().toString())) {
                    confirmPasswordInput.setText("");
                    showToastAtCenter("两次输入的密码不一致，请重新输入");
                    return;
                }
                closedSoftKeyBoard();
                savePassword(pwd);
            }
        });
    }

    private void savePassword(String pwd) {
        showLoading("正在保存...");
        SetAccountInfoCallback callback = new SetAccountInfoCallback(this);
        if (isModify) {
            CoolPadPay.mSDKMain.setNewPasswordByModify(oldPassword, pwd, callback);
        } else {
            CoolPadPay.mSDKMain.setNewPassword(pwd, callback);
        }
    }
}
