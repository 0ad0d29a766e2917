/*
 * Lets the user pick a recharge amount for one pay type, either from a grid of preset yuan values
 * or by typing a whole-yuan amount, and then starts payment. initData reads the Paytype_Schema
 * from the intent, filters the configured amounts to the schema's fee range, builds the grid and
 * wires up the input field. A grid click or typed text each clears the other choice, through the
 * inputDenomination flag and the grid's selected position. On submit the amount is converted to
 * fen in payAmount, checked, and passed to startPay. startPay may first show a service-fee dialog,
 * then sends PayType 6 to a hub screen and other types to the SDK charge call.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.view.TitleBarManageUI;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.StringUtils;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class SelectAmountActivity extends PayBaseActivity implements View.OnClickListener {
    /**
     * TAG is also the intent extra key under which initData reads the Paytype_Schema.
     */
    public static final String TAG = SelectAmountActivity.class.getSimpleName();
    private TitleBarManageUI titleBar;

    private RelativeLayout selectAmountLayout;

    private LinearLayout gridContainer;
    private SelectAmountGridView gridView;

    private SelectAmountGridView.ImageAdapter gridAdapter;
    /**
     * Preset amounts in whole yuan as Integer items; the grid is given this same list and indexes
     * into it by position.
     */
    private ArrayList amountList;

    private LinearLayout amountContainer;
    private EditText amountInput;

    /**
     * PayType picks the event name and payment route, MaxPayFee and Minpayfee bound amounts in
     * fen, and RechrRate is used as a fee percentage.
     */
    private Paytype_Schema paySchema;

    private RelativeLayout backLayout;
    private ScrollView scrollView;
    /** 是否输入面额 */
    private boolean inputDenomination = false;

    /**
     * The base class's error, warning and retry hooks are empty and final here, so these events
     * cause no action on this screen.
     */
    @Override
    protected final void onPayError(String errorMsg) {};

    @Override
    protected final void onPayWarning(String message) {

    };

    @Override
    protected final void onPayRetry() {

    };

    private TextView virtualCurrencyText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getLayoutId(this, "ipay_ui_select_amount_layout"));
        View titleView = findViewById(ResourceLookup.getId(this, "title_bar"));
        titleBar = new TitleBarManageUI(this, titleView);
        titleBar.setSubTitle(ResourceLookup.getStringId(this, "ipay_title_tv_sub"));
        backLayout = (RelativeLayout)titleView.findViewById(ResourceLookup.getId(this,
                "title_bar_layout_back"));
        backLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the formatNetAmount value for whichever amount is currently chosen.
        virtualCurrencyText = (TextView)findViewById(ResourceLookup.getId(this, "tv_VirtualCurrency"));
        submitButton = (Button)findViewById(ResourceLookup.getId(this, "btn_submit_pay"));
        submitButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only the analytics event depends on PayType here; codes outside those listed log
                // nothing and still go on to payment.
                switch (paySchema.PayType) {
                    case 6:
                        EventLog.onEvent("recharge_pay_ifastpay", null);
                        break;
                    case 4:
                        EventLog.onEvent("recharge_pay_cup", null);
                        break;
                    case 402:
                    case 502:
                        EventLog.onEvent("recharge_pay_tenpay", null);
                        break;
                    case 401:
                    case 501:
                        EventLog.onEvent("recharge_pay_alipay", null);
                        break;
                }
                // inputDenomination is true only while the field holds text, as set by the watcher
                // in initData.
                if (inputDenomination) {//如果是自定义金额方式
                    if (TextUtils.isEmpty(amountInput.getText())) {//自定义输入金额为空
                        showToastAtCenter("输入的金额不能为空,请重新输入!");
                        return;
                    }
                }
                // Because of the short-circuit, validateAmount runs only when no grid item is
                // selected; it sets payAmount on success and shows its own toast on failure. A
                // selected item wins over any typed text.
                if (gridView.getSelectPos() != -1 || !validateAmount(amountInput)) {
                    if (gridView.getSelectPos() != -1) {
                        // Grid amounts are in yuan and payAmount in fen, e.g. a selected 30
                        // becomes 3000.
                        payAmount = gridView.getSelectedAmount() * 100;
                        startPay();
                    }
                    return;
                }
                // Applies only when minRecharge is positive and compares fen with fen: with
                // minRecharge 10, a typed 5 gives payAmount 500, below 1000, so the field is
                // cleared and the user is asked again.
                if (minRecharge > 0 && payAmount < minRecharge * 100) {
                    amountInput.setText("");
                    showToastAtCenter("银联充值最低需要" + minRecharge + "元，请重新输入金额");
                    return;
                }
                startPay();
            }
        });
        selectAmountLayout = (RelativeLayout)findViewById(ResourceLookup.getId(this,
                "rl_select_amount"));
        gridContainer = (LinearLayout)findViewById(ResourceLookup.getId(this, "ll_gridview"));
        scrollView = (ScrollView)findViewById(ResourceLookup.getId(this, "sv_select_amount"));
        amountContainer = (LinearLayout)findViewById(ResourceLookup.getId(this, "ll_select_amount"));

        selectAmountLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        gridContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        amountContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // initData uses the title bar, text view, button and containers found above, so it has to
        // run last.
        initData();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initData() {
        // The launching intent must carry the schema under TAG, since every later step reads its
        // fields.
        paySchema = (Paytype_Schema)getIntent().getSerializableExtra(TAG);
        // filterChargeList returns a new list even for null input, so amountList is non-null from
        // here on but may be empty.
        amountList =
                (ArrayList)PayConfigHelper.getInstance().getChargeList(paySchema);

        // 开工之前，需要按照订单金额范围进行一次过滤
        amountList = filterChargeList(amountList);
        titleBar.setMasterTitle(paySchema.PayTypeDesc + "充值");

        // The grid is built once; a repeated initData call only swaps its data and keeps the
        // existing layout and callback.
        if (gridView == null) {
            gridView = new SelectAmountGridView(this, amountList,
                    new onCallBackGridView(){

                        @Override
                        public void oncallBack(int new_pos) {
                            // The adapter is fetched lazily because it only exists after
                            // initLayout has run.
                            if (gridAdapter == null)
                                gridAdapter = gridView.getImageAdapter();
                            gridAdapter.notifyDataSetChanged();
                            // Shows the clicked item's net value. Clearing the field next fires
                            // the text watcher with empty text, which turns inputDenomination off
                            // so that submit uses the grid choice.
                            virtualCurrencyText.setText(formatNetAmount(gridView
                                    .getSelectedAmount()));
                            //清空输入框并取消其焦点
                            amountInput.setText("");
                            amountInput.clearFocus();
                            amountInput.setCursorVisible(false);

                            //关闭键盘
                            closedSoftKeyBoard();
                        }
                    });
            // Landscape gets five columns; any other requested orientation gets three.
            if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                gridContainer.addView(gridView.initLayout(5));
            }else{
                gridContainer.addView(gridView.initLayout(3));
            }
        } else {
            gridView.setDataList(amountList);
        }
        // Looked up after the grid is built; the grid callback only reads it on later clicks, by
        // which time it is set.
        amountInput = (EditText)findViewById(ResourceLookup.getId(this, "et_input_amount"));
        // With an empty list nothing is selected and the input field is not set up: submit reads
        // the typed amount. Nothing below runs.
        if (amountList == null || amountList.size() <= 0) {
            AppLog.log("充值金额列表为空~~~~~");
            gridView.setSelectPos(-1);
            return;
        }

        // With the default position 0 and no amount recorded yet, getSelectedAmount falls back to
        // the first item: a first item of 10 at rate 0 shows 100.
        virtualCurrencyText.setText(formatNetAmount(gridView.getSelectedAmount()));
        if(minRecharge > 0){
            amountInput.setHint("最低充值金额" + minRecharge + "元");
        }
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text deselects the grid (position -1) so submit takes the typed value. The
                // digit-only key listener and five-character filter keep the value at 99999 or
                // below, so parseInt fits an int.
                if (s.length() > 0) {
                    inputDenomination = true;
                    gridView.setSelectPos(-1);
                    if (gridAdapter == null)
                        gridAdapter = gridView.getImageAdapter();
                    gridAdapter.notifyDataSetChanged();

                    virtualCurrencyText.setText(
                            formatNetAmount(
                                    Integer.parseInt(
                                            amountInput.getText().toString().trim()))+ "");
                } else {
                    // Emptying the field, by the user or through setText(""), turns typed mode
                    // off; the grid stays deselected until an item is clicked.
                    inputDenomination = false;
                }
            }
        });

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
             public void onFocusChange(View view, boolean hasFocus) {
                // The cursor hidden after a grid click is shown again on any focus change.
                amountInput.setCursorVisible(true);
            }});
        // MaxPayFee in fen converted to whole yuan, whose digit count sizes a length filter:
        // 500000 gives "5000", so four characters.
        String maxAmountText = paySchema.MaxPayFee / 100 + "";
        AppLog.log("最大充值金额：~~~~~"+paySchema.MaxPayFee);
        AppLog.log("金额位数：~~~~~"+ maxAmountText);
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(maxAmountText.length());
        amountInput.setFilters(filter);
        final int inputLength = 5;
        // setFilters replaces the whole filter array, so this five-character limit is the one in
        // effect.
        amountInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(inputLength)});
        amountInput.setSingleLine(true);
        // Only the ten digits are accepted, so no sign, decimal point or space can be typed; the
        // numeric input type brings up a number keyboard.
        amountInput.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
                return numberChars;
            }
        });

    }

    /**
     * Reports whether the typed-amount mode is on, i.e. the field currently holds text.
     */
    public boolean isInputDeno() {
        return inputDenomination;
    }

    /**
     * Turning the mode off clears the field, which fires the watcher; the null check covers calls
     * made before initData has found the field.
     */
    public void setInputDeno(boolean inputDenomination) {
        this.inputDenomination = inputDenomination;
        if (!this.inputDenomination) {
            if (amountInput != null) {
                amountInput.setText("");
            }
        }
    }

    /**
     * Shown in the input hint and enforced by the submit handler only when positive.
     */
    private int minRecharge;              //最低充值金额,单位:元,<=0表示不限制

    /**
     * Amount to charge in fen, written by the submit handler or by validateAmount and read by
     * startPay and its dialog.
     */
    private int payAmount = 0;
    private int extraValue = 0;

    /** 开始支付 */
    private void startPay() {
        //充值服务费处理
        DecimalFormat format = new DecimalFormat("0.0");
        // The fee is payAmount times RechrRate percent, truncated to whole fen: 10000 fen at rate
        // 2 gives 200, and the dialog shows the remaining 9800 fen as "98.0".
        int feeValue = (new BigDecimal(payAmount).multiply(new BigDecimal(paySchema.RechrRate)
                .divide(new BigDecimal(100)))).intValue();
        if (feeValue > 0) {
            String actualValue = format.format(new BigDecimal(payAmount - feeValue)
                    .divide(new BigDecimal(100)));

            String serverFeeMsg = getString(ResourceLookup.getStringId(this, "ipay_sub_game_chargefeee_tips"),
                    StringUtils.formatAmount(payAmount, ""),
                    StringUtils.formatAmount(feeValue, ""),
                    actualValue);
            CommonDialog.Builder dialog = new CommonDialog.Builder(this)
                    .setTitle(ResourceLookup.getTextId(this, "ipay_common_dialog_title"))
                    .setMessage(serverFeeMsg).setCancelable(false);
            // Continuing runs the same routing as the no-fee path below; the other button only
            // closes the dialog and leaves the user on this screen.
            dialog.setNeutralButton("继续支付", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // For PayType 6 the shared schema is marked to request a pay password when
                    // needed, then the hub screen opens with the amount.
                    if (paySchema.PayType == 6) {
                        //超过免密限额时需要输入支付密码
                        if (needsPayPassword(payAmount)) {
                            paySchema.reqPayPwd = 1;
                        }
                        startPayHub(paySchema, payAmount);
                    } else {
                        CoolPadPay.mSDKMain.startCharge(CoolPadPay.mSDKMain.buildChargeInfo(paySchema, payAmount), SelectAmountActivity.this);
                    }
                }
            });

            dialog.setNegativeButton("其他支付方式", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        // Without a fee the routing is the same as the dialog's continue button: PayType 6 goes to
        // the hub, every other type to the SDK charge with this activity as context.
        if (paySchema.PayType == 6) {
            //超过免密限额时需要输入支付密码
            if (needsPayPassword(payAmount)) {
                paySchema.reqPayPwd = 1;
            }
            startPayHub(paySchema, payAmount);
        } else {
            CoolPadPay.mSDKMain.startCharge(CoolPadPay.mSDKMain.buildChargeInfo(paySchema, payAmount), this);
        }
    }

    /**
     * 检查是否需要输入密码
     */
    private static boolean needsPayPassword(int amount) {
        // Both conditions must hold: the amount, which callers here pass in fen, must be strictly
        // above the cashier's password-free limit, and the user type must be "T".
        return amount > Cashier.instance().getNoPwdLimit()
                && Cashier.instance().getUserType().equals("T");
    }

    /**
     * 打开各个支付HUB界面
     */
    private void startPayHub(Paytype_Schema ps, int amount) {
        Intent intent = new Intent();
        // PayType 6 opens MiniPayHubActivity and 5 opens FenteNixHubActivity; startPay only calls
        // this for 6. The amount travels as a long extra in fen.
        if (6 == ps.PayType) {
            intent.setClass(this, MiniPayHubActivity.class);
        } else if (5 == ps.PayType) {
            intent.setClass(this, FenteNixHubActivity.class);
        }
        intent.putExtra("COME_TYPE", 1);
        intent.putExtra("PAY_TYPE_MARK", ps.PayType);
        intent.putExtra("PAY_TYPE_ISCHAEGE_MARK", true);
        intent.putExtra("PAY_TYPE_VALUE_MARK", (long) amount);
        startActivity(intent);
    }

    /**
     * 验证输入金额合法性
     */
    private boolean validateAmount(EditText amountEdit) {
        boolean result = true;
        String message = null;
        int amount = 0;
        String amountStr = amountEdit.getText().toString();
        try {
            // Empty input is reported and rejected at once, without clearing the field.
            if (TextUtils.isEmpty(amountStr)) {
                showToastAtCenter("输入的金额不能为空,请重新输入!");
                return false;
            }
            // A parse failure goes to the catch block, which clears the field and shows its own
            // message.
            float fValue = Float.parseFloat(amountStr);
            if (TextUtils.isEmpty(amountStr)) {
                message = "您输入的金额不正确,请重新输入!";
                result = false;
            } else if (( amount = (int)(fValue * 100.0F)) <= 0) {
                message = "输入的最小金额为1元,请重新输入!";
                result = false;
            } else if (fValue * 100.0F > paySchema.MaxPayFee) {
                message = "您最多可支付" + paySchema.MaxPayFee / 100 + "元";
                result = false;
            } else if (fValue * 100.0F < paySchema.Minpayfee) {
                message = "您最少需支付" + paySchema.Minpayfee / 100 + "元";
                result = false;
            }
            // payAmount changes only when every check passes, so a rejected entry leaves the
            // previous value in place.
            if(result){
                payAmount = (int)(Float.parseFloat(amountStr) * 100.0F);
            }
        } catch (Exception e) {
            message = "您输入的金额不合法,请重新输入!";
            amountEdit.setText("");
            showToastAtCenter(message);
            return false;
        }
        // Every rejection clears the field, which fires the watcher and turns typed mode off.
        if (!result) {
            AppLog.log("最大充值金额："+paySchema.MaxPayFee);
            amountEdit.setText("");
            showToastAtCenter(message);
        }
        return result;
    }

    /**
     * Net of the recharge fee, scaled by ten and truncated: 50 at RechrRate 2 gives 50 - 1 = 49,
     * shown as 490.
     */
    private String formatNetAmount(int netAmount) {
        BigDecimal netValue = (new BigDecimal(netAmount)).subtract((new BigDecimal(netAmount)).
                multiply(new BigDecimal(paySchema.RechrRate).divide(new BigDecimal(100))));

        return (netValue.multiply(new BigDecimal(10))).intValue() + "";
    }

    /**
     * 只保留金额(分)在Minpayfee与MaxPayFee之间的充值项目。
     */
    private ArrayList filterChargeList(ArrayList list) {
        // Builds a new list, so the input list is left unmodified and keeps its order.
        ArrayList newList = new ArrayList();
        if (list != null) {
            Iterator ite = list.iterator();
            while (ite.hasNext()) {
                Integer item = (Integer)ite.next();
                // Items are whole yuan and the bounds are fen, both inclusive: with Minpayfee 100
                // and MaxPayFee 50000, 1 and 500 are kept and 1000 is dropped.
                int valueInFen = new BigDecimal(item)
                        .multiply(new BigDecimal(100))
                        .intValue();
                if (valueInFen >= paySchema.Minpayfee && valueInFen <=paySchema.MaxPayFee) {
                    newList.add(item);
                }
            }
        }
        return newList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PayBaseActivity already passes request code 10 (UnionPay) on to the SDK.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the grid with the clicked position, after the grid has recorded that position and
     * its amount.
     */
    public interface onCallBackGridView {
        void oncallBack(int pos);
    }

}
