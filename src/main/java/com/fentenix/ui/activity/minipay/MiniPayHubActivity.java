/*
 * Runs the one-click bank card payment screen, for either a normal payment or a charge. initData
 * runs on create and on every resume. It takes the pay type and charge values from the intent,
 * shows the price, item name and bound card, and chooses between a password box and a direct
 * confirm button. Pressing submit, or typing six password characters, checks the amount against
 * the schema minimum; showTipDialog then builds an order and starts the payment or charge through
 * mSDKMain. Without a bound card, submit opens BankCardActivity; close, back and retry return to
 * PayHubActivity, and a failed payment reopens the screen in password mode.
 */
package com.fentenix.ui.activity.minipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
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
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.ErrorWrapper;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.bank.BankIconResolver;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.PasswordEditText;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.EventLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class MiniPayHubActivity extends PayBaseActivity implements
		TextWatcher, View.OnClickListener {
	private static final String className = MiniPayHubActivity.class.getName();
	LinearLayout titleBarLeft;
	LinearLayout titleBarRight;
	ImageView backButton;
	ImageView rightButtonIcon;
	TextView titleView;
	TextView rightButtonText;
	PasswordEditText passwordEditText;
	Button submitButton;
	TextView priceText;
	TextView waresNameText;
	TextView passwordTip;
	ImageView bankIcon;
	ImageView bankArrow;
	TextView bankName;
	TextView bankNum;
	LinearLayout bankCardLayout;
	int counter = 0;
	int comeType = 0;
	private Paytype_Schema paySchema;
	private boolean isCharge;
	private long chargeValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLookup.getLayout(this, "ipay_ui_pay_hub_mini_layout"));
		setActivityView();
		setActivityListener();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs again here, so the price, card row and password mode are rebuilt after
		// returning from BankCardActivity or any other screen.
		initData();
		DCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DCAgent.onPause(this);
	}

	private void setActivityView() {
		titleBarLeft = (LinearLayout) findViewById(ResourceLookup.getId(this,
				"ll_left_title_bar"));
		backButton = (ImageView) findViewById(ResourceLookup.getId(this,
				"iv_left_button_back"));
		titleView = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_left_title_master"));
		titleBarRight = (LinearLayout) findViewById(ResourceLookup.getId(this,
				"ll_right_title_bar"));
		rightButtonIcon = (ImageView) findViewById(ResourceLookup.getId(this,
				"iv_right_button_aipay"));
		rightButtonText = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_right_button_aipay"));
		priceText = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_wares_price_aipay"));
		waresNameText = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_wares_name_aipay"));
		bankCardLayout = (LinearLayout) findViewById(ResourceLookup.getId(this,
				"ll_bank_card"));
		bankIcon = (ImageView) findViewById(ResourceLookup.getId(this,
				"iv_bank_icon"));
		bankName = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_bank_name"));
		bankNum = (TextView) findViewById(ResourceLookup.getId(this, "tv_bank_num"));
		bankArrow = (ImageView) findViewById(ResourceLookup.getId(this,
				"iv_bank_right_button"));
		passwordEditText = (PasswordEditText) findViewById(ResourceLookup.getId(
				this, "myEditText"));
		submitButton = (Button) findViewById(ResourceLookup.getId(this,
				"button_submit"));
		passwordTip = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_password_tip"));
	}

	private void setActivityListener() {
		titleBarRight.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		passwordEditText.addTextChangedListener(this);
		bankCardLayout.setOnClickListener(this);
	}

	// 获得传入参数和初始化界面数据
	@Override
	protected void initData() {
		titleView.setText("一键支付");
		// Also sets isCharge and chargeValue from the intent; the charge branch and the password
		// check below read them, so this call has to come first.
		paySchema = getPaySchema();

		// 支付金额
		final DecimalFormat decimalFormat = new DecimalFormat("0.00");
		long payFee = 0;
		// Without a matching schema, the default final pay from mSDKMain is shown instead and the
		// selection in Cashier is left unchanged.
		if (paySchema != null) {
			payFee = CoolPadPay.mSDKMain.getFinalPay(paySchema);
			// The card shown and paid with is that of the current pay type: make it this one.
			Cashier.instance().notifyPayTypeSelChanged(paySchema);
		} else {
			payFee = CoolPadPay.mSDKMain.getFinalPay();
		}
		// 如果是点卡充值流程，需要额外计算
		if (isCharge) {
			Paytype_Schema pcPaytype_Schema;
			long price;
			pcPaytype_Schema = paySchema;
			// For a charge the shown price replaces payFee: the absolute gap between the balance
			// and the final pay of pay type 5 is passed to getFinalChargePrice. For example, a
			// balance of 500 and a final pay of 800 give a price of 300.
			long accountFee = Cashier.instance().getBalance();
			Paytype_Schema PayTypeSchema = Cashier.instance().getPayType(5);
			long pcGivePay = Cashier.instance().getFinalPay(PayTypeSchema);
			price = new BigDecimal(accountFee).subtract(
					new BigDecimal(pcGivePay)).abs().longValue();
			payFee = Cashier.instance().getFinalChargePrice(pcPaytype_Schema,
					price);

		}
		// Amounts are in hundredths: payFee 1234 divides to 12.34 and formats as "12.34", and 5
		// formats as "0.05". Only the suffix after the number is then drawn at 14 dp in black.
		String priceStr = decimalFormat.format(new BigDecimal(payFee).divide(
				new BigDecimal(100)).doubleValue());
		SpannableString priceSpanned = new SpannableString(priceStr + "元");
		priceSpanned.setSpan(new AbsoluteSizeSpan(14, true), priceStr.length(),
				priceSpanned.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceSpanned.setSpan(new ForegroundColorSpan(Color.BLACK),
				priceStr.length(), priceSpanned.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceText.setText(priceSpanned);

		// 商品名
		String waresNameStr = CoolPadPay.mSDKMain.getWaresName();
		waresNameText.setText(waresNameStr);

		// A COME_TYPE of 1 shows a close icon on the right of the title bar; any other value,
		// including a missing extra, shows the text button.
		comeType = this.getIntent().getIntExtra("COME_TYPE", 0);
		if (comeType == 1) {
			rightButtonText.setVisibility(View.GONE);
			rightButtonIcon.setVisibility(View.VISIBLE);
			rightButtonIcon.setImageResource(ResourceLookup.getDrawable(this,
					"ipay_dialog_close"));
		} else {
			rightButtonText.setVisibility(View.VISIBLE);
			rightButtonIcon.setVisibility(View.GONE);
			rightButtonText.setText("其他支付方式");
		}

		passwordTip.setVisibility(View.GONE);
		if (CoolPadPay.mSDKMain.isBankCardBind()) {// 有快捷银行卡
			// 初始化银行卡列表
			updateBankCardView();
			boolean needsPayPassword = false;
			// A password is required only in a charge flow whose chargeValue exceeds getNoPwdLimit
			// for a user of type "T". For example, a limit of 10000 with a charge of 20000 gives
			// true, while a charge of exactly 10000 gives false.
			if (isCharge) {
				needsPayPassword = chargeValue > Cashier.instance().getNoPwdLimit()
						&& Cashier.instance().getUserType().equals("T");
			} else {
				needsPayPassword = false;
			}
			// 服务器要求密码支付，或者无密码支付金额限制，则要求输入密码
			if ((paySchema != null && paySchema.reqPayPwd == 1) || needsPayPassword) {
				passwordTip.setVisibility(View.GONE);
				showPasswordInput();
			} else {// 无密码支付
				// On the no-password path, the tip is shown only when mSDKMain reports user status
				// "T".
				if (CoolPadPay.mSDKMain.getUserStatus().equals("T")) {
					// 如果是试用用户
					passwordTip.setVisibility(View.VISIBLE);
				} else {
					passwordTip.setVisibility(View.GONE);
				}
				submitButton.setText("确认支付");
			}
		} else {
			// 初始化银行卡界面
			passwordEditText.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			passwordTip.setVisibility(View.INVISIBLE);
			submitButton.setText("银行卡支付");
			bankCardLayout.setVisibility(View.GONE);
		}
	}

	// 获取支付信息
	private Paytype_Schema getPaySchema() {
		// Defaults to -1 when the extra is missing, and is passed to Cashier as is.
		int payTypeMark = this.getIntent().getIntExtra("PAY_TYPE_MARK", -1);
		// 是否是充值流程
		isCharge = this.getIntent().getBooleanExtra("PAY_TYPE_ISCHAEGE_MARK",
				false);
		chargeValue = this.getIntent().getLongExtra("PAY_TYPE_VALUE_MARK", 0);
		Paytype_Schema paySchemaInfo = null;
		if (isCharge) {// 充值流程
			paySchemaInfo = Cashier.instance().getChargeType(payTypeMark);
		} else {
			paySchemaInfo = Cashier.instance().getPayType(payTypeMark);
		}
		// If the lookup returned null, the log line throws and the catch only logs it, so null is
		// returned and initData falls back to the default price.
		try {
			AppLog.log(paySchemaInfo.PayTypeDesc + " " + paySchemaInfo.reqPayPwd);
		} catch (Exception e) {
			AppLog.log("getPaySchema()" + e.toString());
		}
		return paySchemaInfo;
	}

	// 支付失败
	@Override
	protected final void onPayError(String strError) {
		// Setting reqPayPwd to 1 before re-running initData makes the retry after a failed payment
		// go through password entry.
		paySchema.reqPayPwd = 1;
		initData();
		showPasswordInput();
		ErrorWrapper.init(this).onWrapper(350, strError);
	}

	// 支付警告
	@Override
	protected final void onPayWarning(String strMessage) {
		passwordEditText.setText("");
		ErrorWrapper.init(this).onWrapper(351, strMessage);
	}

	// 重试
	@Override
	protected final void onPayRetry() {
		backToPayHub();
	}

	private void showPasswordInput() {
		// Swaps the submit button for the password box and refreshes the card row; the soft
		// keyboard is raised only in portrait.
		passwordEditText.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.GONE);
		titleView.setText("请输入星云快付密码");
		if (DeviceInfo.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
			passwordEditText.requestFocus();
			showSoftKeyBoard(passwordEditText);
		}
		updateBankCardView();
	}

	private void updateBankCardView() {
		// A negative fastPayIndex is clamped to 0, so -1 shows the first bound card; if no card is
		// found at that index, the row keeps its current state.
		int pos = CoolPadPay.mSDKMain.getmCurrPayType().fastPayIndex;
		pos = pos < 0 ? 0 : pos;
		PaySchemaBean bankBeans = CoolPadPay.mSDKMain.getCurCardBind(pos);
		if (bankBeans != null) {
			bankCardLayout.setVisibility(View.VISIBLE);
			String mBankName = bankBeans.bankname;
			String mBankNum = bankBeans.lastno;
			String mBankType = bankBeans.cardtype;
			bankIcon.setImageResource(BankIconResolver.getBankIcon(this, mBankName));
			bankName.setText(mBankName + " " + mBankType);
			bankNum.setText("(" + mBankNum + ")");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		// Returns to PayHubActivity whether the right side shows the close icon or the
		// other-methods text.
		if (vid == ResourceLookup.getId(this, "ll_right_title_bar")) {// 关闭、一键支付
			EventLog.onEvent("minicashier_ifastpay_close",
					null);
			backToPayHub();
		} else if (vid == ResourceLookup.getId(this, "button_submit")) {
			EventLog.onEvent("minicashier_ifastpay_clickpay",
					null);
			if (CoolPadPay.mSDKMain.isBankCardBind()) {
				String passStr = "";
				// passStr stays empty on this path, so showTipDialog sends the order without a
				// password.
				boolean belowMin = false;
				if (paySchema != null) {
					long finalPay = 0;
					if (isCharge) {
						finalPay = chargeValue;
					} else {
						finalPay = CoolPadPay.mSDKMain.getFinalPay(paySchema);
					}
					// belowMin is true when the amount is below the schema's
					// minimum; charge flows check chargeValue instead of the computed final pay.
					belowMin = finalPay < paySchema.Minpayfee ? true : false;
				}
				if (belowMin) {
					// 支付金额小于快付最低限额
					CommonDialog.Builder builder = new CommonDialog.Builder(this);
					builder.setTitle("提  示");
					builder.setMessage("支付金额小于银行卡最低支付限额，无法支付");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishFullPyaHub();
									payCallback.onPayResult(3, "", "");
								}
							});
					builder.show();
				} else {
					showTipDialog(passStr);
				}
			} else {
				// 跳转到银行卡绑定界面
				Intent intent = new Intent();
				// PAY_INVOKED_BY marks the mini hub, so Back in BankCardActivity simply returns
				// here.
				intent.setClass(this, BankCardActivity.class);
				intent.putExtra("PAY_TYPE_ISCHAEGE_MARK", isCharge);
				intent.putExtra("PAY_TYPE_VALUE_MARK", chargeValue);
				intent.putExtra("PAY_INVOKED_BY",
						BankCardActivity.INVOKED_BY_MINIPAYHUB);
				startActivity(intent);
			}
		} else if (vid == ResourceLookup.getId(this, "ll_bank_card")) {// 选择其它银行卡
			EventLog.onEvent("minicashier_ifastpay_morebank",
					null);
			// No PAY_INVOKED_BY is sent, which BankCardActivity also treats as the mini hub.
			// Request code 110 gets no handling beyond the base class; the card row is refreshed
			// by onResume instead.
			Intent mIntent = new Intent(this, BankCardActivity.class);
			mIntent.putExtra("PAY_TYPE_ISCHAEGE_MARK", isCharge);
			mIntent.putExtra("PAY_TYPE_VALUE_MARK", chargeValue);
			startActivityForResult(mIntent, 110);
		}
	}

	@Override
	public void onBackPressed() {
		backToPayHub();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	// 密码数字输入6位返回验证结果，并保存删除密码，只在6为长度的时候隐藏软键盘
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Acts only when exactly six characters are present, and the box is cleared 500 ms later
		// through clearPasswordHandler.
		if (s.length() == 6) {
			closedSoftKeyBoard();
			String curInputPass = passwordEditText.getText() == null ? ""
					: passwordEditText.getText().toString();
			// The box is read before the delayed clear, so curInputPass holds all six characters
			// when it is passed on.
			clearPasswordHandler.sendEmptyMessageDelayed(1, 500);
			EventLog.onEvent("minicashier_ifastpay_input",
					null);
			// This check uses the SDK's default final pay (the current pay type) against the
			// one-click minimum, as the submit button path does.
			if (CoolPadPay.mSDKMain.getFinalPay() < paySchema.Minpayfee) {
				// 本次支付金额小于最低限额，不支持快付
				CommonDialog.Builder builder = new CommonDialog.Builder(this);
				builder.setTitle("提  示");
				builder.setMessage("支付金额小于银行卡最低支付限额，无法支付");
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finishFullPyaHub();
								payCallback.onPayResult(3, "", "");
							}
						});
				builder.show();
			} else {
				showTipDialog(curInputPass);
			}
		}
	}

	@Override
	public void onHomePressed() {
	}

	@Override
	public void onHomeLongPressed() {
	}

	private void backToPayHub() {
		Intent intent = new Intent();
		intent.setClass(this, PayHubActivity.class);
		// The busy flag is forwarded as isVirualPay only when true; when false, the extra is left
		// out entirely.
		if (this.busy) {
			intent.putExtra("isVirualPay", this.busy);
		}
		startActivity(intent);
		this.finish();
	}

	// 清空密码输入框
	private MessageHandler clearPasswordHandler = new MessageHandler(Looper.myLooper());

	final class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			// Ignores msg.what and clears the box for every message. The empty text reaches
			// onTextChanged with length 0, so no payment is started by it.
			passwordEditText.setText("");
		}
	}

	/**
	 * Picks the first entry with PayType 6, taken from the charge types for chargeValue or from
	 * the filtered pay types. It copies the current fastPayIndex onto that entry so the order uses
	 * the card shown, builds the order and starts the charge or payment. A non-empty password is
	 * set on the order; if no entry has PayType 6, nothing is sent.
	 */
	private void showTipDialog(String password) {
		ArrayList<Paytype_Schema> paySchemas;
		if (isCharge) {
			paySchemas = (ArrayList<Paytype_Schema>) CoolPadPay.mSDKMain.getChargeType(chargeValue);
		} else {
			paySchemas = (ArrayList<Paytype_Schema>) CoolPadPay.mSDKMain.getmFilterPayType();
		}
		Iterator<Paytype_Schema> iterator = paySchemas.iterator();
		while (iterator.hasNext()) {
			Paytype_Schema mItem = iterator.next();
			// 银行卡快捷支付
			if (mItem.PayType == 6) {
				mItem.fastPayIndex = CoolPadPay.mSDKMain.getmCurrPayType().fastPayIndex;
				OrderBean order;
				if (isCharge) {
					order = CoolPadPay.mSDKMain.buildChargeInfo(mItem, chargeValue);
				} else {
					order = CoolPadPay.mSDKMain.bulidPayInfo(mItem);
				}
				if (!TextUtils.isEmpty(password)) {
					order.setPayPwd(password);
				}
				if (isCharge) {
					CoolPadPay.mSDKMain.startCharge(order, this);
				} else {
					CoolPadPay.mSDKMain.startPay(order, this);
				}
				// Stops at the first match, so at most one order is started per call.
				break;
			}
		}
	}

}
