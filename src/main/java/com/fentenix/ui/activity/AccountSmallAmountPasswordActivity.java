package com.fentenix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.resource.ResourceLookup;

/**
 * 小额免密额度. Reached from AccountCheckPasswordActivity, which puts the checked password under
 * PAY_PASSWORD; SetAccountInfoCallback shows the result here and finishes on success.
 */
public class AccountSmallAmountPasswordActivity extends AccountBaseActivity {
    /** Limits in fen, as Account_Schema.NoPwdLimit holds them; 0 always asks for the password. */
    private static final int[] LIMITS = {0, 10000, 20000, 50000};
    private static final String[] LIMIT_IDS = {"rb_account_limit_0", "rb_account_limit_100",
            "rb_account_limit_200", "rb_account_limit_500"};

    private RadioGroup limitGroup;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getLayoutId(this, "ipay_ui_account_small_amount_layout"));
        password = getIntent().getStringExtra(AccountCheckPasswordActivity.PAY_PASSWORD);
        limitGroup = (RadioGroup) findViewById(ResourceLookup.getId(this, "rg_account_limit"));
        // The current limit starts checked when it is one of the choices.
        int current = Cashier.instance().getNoPwdLimit();
        for (int i = 0; i < LIMITS.length; i++) {
            if (LIMITS[i] == current) {
                limitGroup.check(ResourceLookup.getId(this, LIMIT_IDS[i]));
            }
        }
        Button confirmButton = (Button) findViewById(ResourceLookup.getId(this, "btn_account_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = limitGroup.getCheckedRadioButtonId();
                for (int i = 0; i < LIMITS.length; i++) {
                    if (checkedId == ResourceLookup.getId(AccountSmallAmountPasswordActivity.this, LIMIT_IDS[i])) {
                        saveLimit(LIMITS[i]);
                        return;
                    }
                }
                showToastAtCenter("请选择免密额度");
            }
        });
    }

    private void saveLimit(int limit) {
        showLoading("正在保存...");
        CoolPadPay.mSDKMain.setNoPwdLimit(limit, password, new SetAccountInfoCallback(this));
    }
}
