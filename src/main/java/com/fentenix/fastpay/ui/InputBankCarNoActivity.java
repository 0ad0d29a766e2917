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
 * First step of binding a new card: the card number. The server's reply opens the holder-details
 * screen, or refuses the number (message, stay here).
 */
public class InputBankCarNoActivity extends BaseActivity implements OnClickListener {

    private EditText cardNoEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLookup.getLayout(this, "fentenix_oneclickpay_layout_input_cardno"));
        // Binding starts here, so leaving this screen ends the payment.
        isRootActivity = true;

        initTitleBar("添加银行卡");

        cardNoEditText = (EditText) findViewById(ResourceLookup.getId(this, "edit_card_no"));
        Button nextStepButton = (Button) findViewById(ResourceLookup.getId(this, "nextStepButton"));
        nextStepButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Spaces are dropped, so "1234 5678" is sent as "12345678".
        String cardNo = cardNoEditText.getText().toString().replace(" ", "");
        // An empty number shows a prompt and sends nothing.
        if (cardNo.length() == 0) {
            PayManager.showMessage(this, "请输入银行卡号");
            return;
        }
        PayManager.sendRequest(this, "cardno",
                new RequestParam[]{new RequestParam("CardNo", cardNo)}, resultHandler);
    }
}
