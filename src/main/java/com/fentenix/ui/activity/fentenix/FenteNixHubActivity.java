/*
 * Coin payment page of the cashier: it shows the price in coins and yuan, the goods name and the
 * user's coin balance, and it pays or charges with the pay type numbered 5. The intent says
 * whether this is a charge, which pay type and amount apply, and where the user came from, and
 * initData reads these each time the page is created or resumed. Typing six characters into the
 * password field, or pressing submit, goes to showTipDialog, which builds the order through
 * CoolPadPay.mSDKMain and starts it with this activity as the listener. The right title button and
 * a confirmed back press either move to PayHubActivity or cancel the payment through payCallback.
 */
package com.fentenix.ui.activity.fentenix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dataeye.DCAgent;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.PasswordEditText;
import com.fentenix.utils.EventLog;
import com.fentenix.utils.cache.CacheUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 *类说明   支付中间页
 */
public class FenteNixHubActivity extends PayBaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = FenteNixHubActivity.class.getName();
    private Paytype_Schema payType;
    private boolean isCharge;
    /**
     * Amount passed to buildChargeInfo for charges; it is read as a long extra and narrowed to
     * int.
     */
    private int valueMark;

    //左边返回控件
    LinearLayout leftTitleBar;
    ImageView leftBackIcon;
    TextView leftTitleText;
    //右边按钮
    LinearLayout rightTitleBar;
    ImageView rightBackIcon;
    TextView rightButtonText;
    //支付单元
    TextView priceText;
    TextView waresNameText;
    LinearLayout submitLayout;
    PasswordEditText passwordEditText;
    Button submitButton;
    TextView balanceText;
    int defaultMode = 0;
    /**
     * A value of 1 shows a close icon on the right, and any other value shows the
     * other-payment-methods text. A value of 0 also changes the back dialog's text and makes
     * confirming it cancel the payment.
     */
    int comeType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getLayoutId(this, "ipay_ui_pay_hub_fentenix_layout"));
        // The same extras are read again in initData, which onResume also runs.
        isCharge = getIntent().getBooleanExtra("PAY_TYPE_ISCHAEGE_MARK", false);
        valueMark = (int) getIntent().getLongExtra("PAY_TYPE_VALUE_MARK", 0);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs here as well as in onCreate, so on first start it runs twice, and price,
        // balance and title bar are refreshed each time the page comes back into view.
        initData();
        DCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DCAgent.onPause(this);
    }

    private void initView() {
    	leftTitleBar = (LinearLayout)findViewById(ResourceLookup.getId(this, "ll_left_title_bar"));
    	leftBackIcon = (ImageView)findViewById(ResourceLookup.getId(this, "iv_left_button_back"));
    	leftTitleText = (TextView)findViewById(ResourceLookup.getId(this, "tv_left_title_master"));
    	
    	rightTitleBar = (LinearLayout) findViewById(ResourceLookup.getId(this, "ll_right_title_bar"));
    	rightBackIcon = (ImageView) findViewById(ResourceLookup.getId(this, "iv_right_button_aipay"));
        rightButtonText = (TextView) findViewById(ResourceLookup.getId(this, "tv_right_button_aipay"));
        priceText = (TextView) findViewById(ResourceLookup.getId(this, "tv_wares_price_aipay"));
        waresNameText = (TextView) findViewById(ResourceLookup.getId(this, "tv_wares_name_aipay"));
        submitLayout = (LinearLayout) findViewById(ResourceLookup.getId(this, "ll_submit"));
        passwordEditText = (PasswordEditText) findViewById(ResourceLookup.getId(this, "myEditText"));
        submitButton = (Button) findViewById(ResourceLookup.getId(this, "button_submit"));
        balanceText = (TextView) findViewById(ResourceLookup.getId(this, "ipay_mini_balance"));
        
        // Clicks on the right title bar and the submit button, and all password text changes, go
        // to this activity's own listener methods.
        rightTitleBar.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        passwordEditText.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
    	leftTitleText.setText("酷币支付");
        payType = (Paytype_Schema) getIntent().getSerializableExtra("PAY_TYPE_SCHEMA_MARK");
        int payValue = getIntent().getIntExtra("PAY_TYPE_MARK", 0);
        isCharge = getIntent().getBooleanExtra("PAY_TYPE_ISCHAEGE_MARK", false);
        valueMark = (int) getIntent().getLongExtra("PAY_TYPE_VALUE_MARK", 0);
        // The serialized pay type in the intent takes priority; without it, the type is looked up
        // by PAY_TYPE_MARK among the charge types or the pay types, depending on isCharge.
        if (payType == null){
            if(isCharge){
                payType = Cashier.instance().getChargeType(payValue);
            }else{
                payType = Cashier.instance().getPayType(payValue);
            }
        }
        // fee divided by 10 gives coins and divided by 100 gives yuan. For fee 123 the text is
        // "12.3币（1.23元）", and the spans start after "12.3", so only the part from 币 onward is
        // drawn at 14dp and in black.
        int fee = 0;
        if(payType != null)
            fee = CoolPadPay.mSDKMain.getFinalPay(payType);
        else
            fee = CoolPadPay.mSDKMain.getFinalPay();
        double sucfee = new BigDecimal(fee).divide(new BigDecimal(10)).doubleValue();
        double rmbfee = new BigDecimal(fee).divide(new BigDecimal(100)).doubleValue();
        String price = String.valueOf(sucfee);
        SpannableString priceText = new SpannableString(sucfee+"币（"+rmbfee+"元）");
        priceText.setSpan(new AbsoluteSizeSpan(14, true), price.length(), priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setSpan(new ForegroundColorSpan(Color.BLACK), price.length(), priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.priceText.setText(priceText);
        String waresNameStr = CoolPadPay.mSDKMain.getWaresName();
        this.waresNameText.setText("商品名称：" + waresNameStr);
        comeType = getIntent().getIntExtra("COME_TYPE", 0);
        if (comeType == 1) {
            rightButtonText.setVisibility(View.GONE);
            rightBackIcon.setVisibility(View.VISIBLE);
            rightBackIcon.setImageResource(ResourceLookup.getDrawableId(this, "dialog_close"));
        } else {
            rightButtonText.setVisibility(View.VISIBLE);
            rightBackIcon.setVisibility(View.GONE);
            rightButtonText.setText("其他支付方式");
        }

        submitLayout.setVisibility(View.VISIBLE);
        // The balance is shown to one decimal place: 55 becomes "5.5" and 50 becomes "5.0". A
        // whole number divided by 10 has at most one decimal digit, so setScale(1) never has to
        // round.
        long balance = Cashier.instance().getBalance();
        BigDecimal balanceValue = new BigDecimal(balance);
        BigDecimal rate = new BigDecimal(10);
        String balanceStr = balanceValue.divide(rate).setScale(1).toString();
        StringBuffer sb = new StringBuffer();
        sb.append("您的酷币余额：").append(balanceStr).append("酷币").append(" ");
        // A bonus balance above zero is added in brackets, formatted the same way.
        if(Cashier.instance().getPlusBalance()>0){
            sb.append("（含 ").append(new BigDecimal(Cashier.instance().getPlusBalance()).divide(new BigDecimal(10)).setScale(1).toString()).append("赠币").append("）");
        }
        balanceText.setText(sb.toString());
        submitButton.setText("酷币支付");
    }

    @Override
    protected final void onPayError(String errorMsg) {
    }

    @Override
    protected final void onPayWarning(String msg) {
    }

    @Override
    protected final void onPayRetry() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Ids are matched against names looked up at click time. The right bar switches to other
        // payment methods, and the submit button starts payment with no password.
        int id = v.getId();
        if(id == ResourceLookup.getId(this, "ll_right_title_bar")){
            EventLog.setEventLog("minicashier_ipay_others", null);
            rightBtnFrameClicked();
        }else if(id == ResourceLookup.getId(this, "button_submit")){
            EventLog.setEventLog("minicashier_ipay_clickpay", null);
            showTipDialog("");
        }

    }

    @Override
    public void onHomePressed() {

    }

    @Override
    public void onHomeLongPressed() {

    }
    
    @Override
    public void onBackPressed() {
    	EventLog.setEventLog("minicashier_ipay_close", null);
        String msg = "是否确定放弃支付方式?";
        // For comeType 0 the dialog asks whether to give up buying; for other values it asks
        // whether to give up this payment method.
        if (comeType == 0) {
            msg = "确认放弃购买商品？";
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessageCenter(true);
        builder.setMessage(msg).setTitle("提  示").setPositiveButton("确  定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        // For comeType 0, confirming clears the cache, calls finishFullPyaHub and
                        // reports cancellation to payCallback with code 2; otherwise it returns to
                        // PayHubActivity.
                        if (comeType == 0) {
                            CacheUtil.clear();
                            finishFullPyaHub();
                            FenteNixHubActivity.this.
                                    payCallback.onPayResult(2, "", "用户取消");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(FenteNixHubActivity.this, PayHubActivity.class);
                        startActivity(intent);
                        FenteNixHubActivity.this.finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Starts PayHubActivity and finishes this page, so going back from there does not return here.
     */
    private void rightBtnFrameClicked() {
        Intent intent = new Intent();
        intent.setClass(this, PayHubActivity.class);
        this.startActivity(intent);
        this.finish();
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reaching six characters submits at once: the keyboard closes, the password is read, the
        // handler clears the field 500 ms later, and payment starts with that password. The clear
        // brings the length to 0, so it does not submit again.
        if (s.length() == 6) {
            closedSoftKeyBoard();
            //支付请求
            String textStr = (passwordEditText.getText() == null) ? "" : passwordEditText.getText().toString();
            clearPasswordHandler.sendEmptyMessageDelayed(1, 500);
            showTipDialog(textStr);
        }
    }

    /**
     * Clears the password field for any message it receives, whatever its what value.
     */
    final class HubHandler extends Handler {
        public HubHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            passwordEditText.setText("");
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, so the delayed clear runs on
     * that thread.
     */
    private HubHandler clearPasswordHandler = new HubHandler(Looper.myLooper());
    
    /**
     * Starts the payment rather than showing a dialog. It finds the first entry with PayType 5 in
     * the SDK's pay type list and builds either a charge order with valueMark or a pay order
     * carrying the bonus balance. It sets the password only when it is non-empty, then starts the
     * charge or the pay. If no entry has PayType 5, nothing happens.
     */
    private void showTipDialog(String password) {
        ArrayList<Paytype_Schema> payTypes = (ArrayList) CoolPadPay.mSDKMain.getmPayType();
        for (Paytype_Schema paytype : payTypes) {
            if (paytype.PayType == 5) {
                OrderBean orderInfo = null;
                if (isCharge) {
                    orderInfo = CoolPadPay.mSDKMain.buildChargeInfo(paytype, valueMark);
                } else {
                    orderInfo = CoolPadPay.mSDKMain.bulidPayInfo(paytype);
                    orderInfo.setBalance_a(Cashier.instance().getPlusBalance());
                }
                if (!TextUtils.isEmpty(password)) {
                    orderInfo.setPayPwd(password);
                }

                EventLog.setEventLog("cashier_click_ipay", null);
                if (isCharge) {
                    CoolPadPay.mSDKMain.startCharge(orderInfo, this);
                } else {
                    CoolPadPay.mSDKMain.startPay(orderInfo, this);
                }
                // Only the first matching pay type is used.
                break;
            }
        }
    }
}
