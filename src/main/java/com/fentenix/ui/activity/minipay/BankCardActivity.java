/*
 * Lists the user's bound bank cards and offers an add-card action that starts a bank card payment.
 * onCreate looks up the title bar views and then wires the listeners, a step that also looks up
 * the list container and the add button. It then sets the title, and initData reads the intent
 * extras and fills the list from the cards bound in mSDKMain. The PAY_INVOKED_BY extra decides
 * where Back leads.
 */
package com.fentenix.ui.activity.minipay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.DCAgent;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.bank.BankCardInfo;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.view.BankCardListView;

import java.util.ArrayList;
import java.util.List;

public class BankCardActivity extends PayBaseActivity implements View.OnClickListener {
	public static final String TAG = BankCardActivity.class.getSimpleName();
	RelativeLayout leftButton;
	ImageView backIcon;
	TextView titleView;
	TextView msgView;
	LinearLayout rightButton;
	TextView rightMsgView;
	ImageView rightIcon;
	private LinearLayout addCardButton;
	LinearLayout cardListContainer;
	/**
	 * Values for the PAY_INVOKED_BY extra; when the extra is missing, initData falls back to
	 * INVOKED_BY_MINIPAYHUB.
	 */
	public static final int INVOKED_BY_MINIPAYHUB = 0;
	public static final int INVOKED_BY_NORMALPAYHUB = 1;
	private boolean isCharge;
	private long chargeValue;
	private int invokedBy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLookup.getLayout(this, "ipay_ui_bank_card_layout"));
		setActivityView();
		// Must run before initData, because this is the step that looks up cardListContainer,
		// which initData fills.
		setActivityListener();
		setActivityData();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the inherited handler with mSDKMain again each time the activity comes to the
		// front.
		CoolPadPay.mSDKMain.setHandler(handler);
		DCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DCAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Only the mini hub value returns to the previous screen; any other value, such as
		// INVOKED_BY_NORMALPAYHUB, opens PayHubActivity and closes this one.
		if (invokedBy == INVOKED_BY_MINIPAYHUB) {
			super.onBackPressed();
		} else { // 如果是由Normalpay跳过来的，显示时应该跳回Normalpay
			intent.setClass(this, PayHubActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	private void setActivityView() {
		leftButton = (RelativeLayout) findViewById(ResourceLookup.getId(this,
				"rl_left_activity"));
		backIcon = (ImageView) findViewById(ResourceLookup.getId(this,
				"iv_left_activity_back"));
		titleView = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_left_activity_title"));
		msgView = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_left_activity_msg"));
		rightButton = (LinearLayout) findViewById(ResourceLookup.getId(this,
				"ll_right_activity_btn"));
		rightMsgView = (TextView) findViewById(ResourceLookup.getId(this,
				"tv_right_activity_msg"));
		rightIcon = (ImageView) findViewById(ResourceLookup.getId(this,
				"iv_right_activity_msg"));
	}

	@Override
	public void initData() {
		isCharge = this.getIntent().getBooleanExtra(
				"PAY_TYPE_ISCHAEGE_MARK", false);
		chargeValue = this.getIntent().getLongExtra(
				"PAY_TYPE_VALUE_MARK", 0);
		invokedBy = this.getIntent().getIntExtra(
				"PAY_INVOKED_BY", INVOKED_BY_MINIPAYHUB);
		// Stays empty when no card is bound or the bound list is null; the list view is then built
		// with no rows.
		List<BankCardInfo> cardList = new ArrayList<BankCardInfo>();
		cardList.clear();
		// 获取银行卡列表
		if (CoolPadPay.mSDKMain.isBankCardBind()) {
			// Each bound PaySchemaBean is copied field by field into a fresh BankCardInfo, keeping
			// the order of the bound list.
			List<PaySchemaBean> schemaBeans = CoolPadPay.mSDKMain
					.getCardBindBeans();
			if (schemaBeans != null) {
				for (int i = 0; i < schemaBeans.size(); i++) {
					PaySchemaBean bean = schemaBeans.get(i);
					BankCardInfo cardInfo = new BankCardInfo();
					cardInfo.reset();
					cardInfo.setBankName(bean.bankname);
					cardInfo.setBindId(bean.bindid);
					cardInfo.setCardType(bean.cardtype);
					cardInfo.setEntrustPay(bean.ifentrustpay);
					cardInfo.setLastNo(bean.lastno);
					cardInfo.setMsisdn(bean.msisdn);
					cardList.add(cardInfo);
				}
			}
		}
		BankCardListView listView = new BankCardListView(this, cardList);
		// Clearing first keeps a single list in the container if initData runs again; otherwise
		// each call would append another copy.
		cardListContainer.removeAllViews();
		cardListContainer.addView(listView.initLayout());
	}

	private void setActivityListener() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		cardListContainer = (LinearLayout) findViewById(ResourceLookup.getId(this,
				"ll_listView_bankCard"));
		addCardButton = (LinearLayout) findViewById(ResourceLookup.getId(this,
				"btn_add_bankCard"));
		// Reads isCharge and chargeValue at click time, so it uses the values initData took from
		// the intent.
		addCardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startBankCardPay(isCharge, chargeValue);
			}
		});
	}

	private void setActivityData() {
		titleView.setText("我的银行卡");
		rightButton.setVisibility(View.GONE);
		rightMsgView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceLookup.getId(this, "rl_left_activity")) {
			this.onBackPressed();
		}
	}

	@Override
	protected final void onPayError(String strError) {

	}

	@Override
	protected final void onPayRetry() {
		// do nothing
	}

	@Override
	protected final void onPayWarning(String strMessage) {

	}

}
