/*
 * Collects the card holder's name, ID number and phone and sends them to PayManager as the
 * "cardinfo" step. PayManager answers through the resultHandler inherited from BaseActivity, which
 * shows messages, reports failures or opens the next screen. This screen never sets
 * isRootActivity, so back simply finishes it and returns to the previous step.
 */
package com.fentenix.fastpay.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fentenix.core.PayManager;
import com.fentenix.core.protocol.request.RequestParam;
import com.fentenix.ui.resource.ResourceLookup;

/**
 * Second step of binding a new card: holder name, ID number and the phone the bank has on file.
 * The server's reply opens the SMS screen, or refuses a field (message, stay here).
 */
public class InputBankCarMoreInfoActivity extends BaseActivity implements OnClickListener {

    private EditText nameEditText;
    private EditText idNoEditText;
    private EditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only before content is set, so this must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLookup.getLayout(this, "fentenix_oneclickpay_layout_input_cardinfo"));

        // Must follow setContentView, because initTitleBar looks up the title bar view in the
        // layout.
        initTitleBar("填写持卡人信息");

        nameEditText = (EditText) findViewById(ResourceLookup.getId(this, "edit_holder_name"));
        idNoEditText = (EditText) findViewById(ResourceLookup.getId(this, "edit_id_no"));
        phoneEditText = (EditText) findViewById(ResourceLookup.getId(this, "edit_phone"));
        Button nextStepButton = (Button) findViewById(ResourceLookup.getId(this, "nextStepButton"));
        nextStepButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = nameEditText.getText().toString().trim();
        // The name is only trimmed, so inner spaces survive, while ID and phone lose every space:
        // " 138 0013 8000 " becomes "13800138000".
        String idNo = idNoEditText.getText().toString().replace(" ", "");
        String phone = phoneEditText.getText().toString().replace(" ", "");
        // An empty field stops here, so no request is sent.
        if (name.length() == 0 || idNo.length() == 0 || phone.length() == 0) {
            PayManager.showMessage(this, "请填写完整的持卡人信息");
            return;
        }
        // sendRequest records this step as the last request, so a RETRY result repeats it
        // unchanged.
        PayManager.sendRequest(this, "cardinfo", new RequestParam[]{
                new RequestParam("Name", name),
                new RequestParam("IdNo", idNo),
                new RequestParam("Phone", phone)}, resultHandler);
    }
}
