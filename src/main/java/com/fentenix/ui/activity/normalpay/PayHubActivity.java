/*
 * Runs the cashier screen: it shows the goods name, price, account balance, activity notice, an
 * optional ad and a list of pay types, and starts a payment when a type is picked. onCreate
 * inflates a layout that depends on orientation, binds the views in initViews and then calls
 * initData, which simply delegates to refreshUI; onResume and onPayRetry call initData again, so
 * the whole screen is rebuilt on each return. Most data is read from the shared Cashier and
 * CoolPadPay.mSDKMain singletons, and the last-used pay type and the ad state are kept in
 * PreferencesHelper. The virtualPay flag, set from the intent, the checkbox or a retry, decides in
 * updateCombinePay whether the balance is combined with another pay type.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.DCAgent;
import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.activity.ServiceCenterActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.paytype.PayTypeAdapter;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.ListActionWidget;
import com.fentenix.ui.widget.RemoteImageView;
import com.fentenix.utils.EventLog;
import com.fentenix.utils.cache.CacheUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayHubActivity extends PayBaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	TextView waresNameView;
	TextView priceView;

	TextView feeTypeView;
	TextView noticeView;
	ImageView moreFeeInfoView, noticeDeleteView;
	LinearLayout noticeLayout, payListLayout;
	TextView chargeButton;
	ScrollView payListScrollView;

	RelativeLayout leftActivityLayout;// 左边按钮
	ImageView leftBackIcon;
	TextView titleView, leftMsgView;
	ImageView rightMsgIcon;
	TextView rightMsgView;

	LinearLayout rightActivityButton; // 右边按钮
	TextView balanceView;

	TextView telephoneView;
	TextView serviceCenterView;
	CheckBox virtualPayCheck;
	TextView chargeTipsView;
	LinearLayout tipsLayout;
	LayoutInflater layoutInflater;

	// 记住上次的支付方式
	PreferencesHelper preferencesHelper;
	/**
	 * Recreated on every refreshUI call, and it must exist before updateCombinePay runs, because
	 * that method writes its list into this view.
	 */
	PayTypeListView payTypeListView;

	/**
	 * Filtered pay types with the last-used type moved to the front; loadPayTypes refills it on
	 * every refresh.
	 */
	List payTypeList = new ArrayList();
	int payTypeIndex = 0;
	/**
	 * True when a last-used pay type is stored; passed to PayTypeListView together with the list.
	 */
	boolean hasLastPayType = false;
	/**
	 * Cleared only while onPayRetry rebuilds the screen, so a checkbox change made by that rebuild
	 * does not log the checkbox click event.
	 */
	boolean checkEventEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferencesHelper = new PreferencesHelper();
		layoutInflater = getLayoutInflater();

		View view;
		// Only an explicit landscape request picks the horizontal layout; any other requested
		// orientation, including unspecified, uses the vertical one.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			view = layoutInflater.inflate(ResourceLookup.getLayout(this, "ipay_ui_pay_hub_layout_h"), null);
		} else {
			view = layoutInflater.inflate(ResourceLookup.getLayout(this, "ipay_ui_pay_hub_layout_v"), null);
		}

		// Read before initData so that refreshUI and updateCombinePay see the combined-payment
		// choice passed in by the caller.
		virtualPay = getIntent().getBooleanExtra("isVirualPay", false);
		setContentView(view);
		initViews(view);
		initData();

	}

	private RelativeLayout adLayout;
	private RemoteImageView adImageView;
	private ImageView adCloseView;
	private String adImageUrl;
	/**
	 * Preference keys: the first marks whether an ad has ever been shown, and the second stores
	 * the URL of the last ad shown, so a new ad URL can be detected.
	 */
	private final String adFirstKey = "key_ad_is_first";
	private final String adImageUrlKey = "key_ad_imageUrl_old";

	/**
	 * 初始化 view
	 *
	 * @param rootView rootview
	 */
	private void initViews(View rootView) {
		leftActivityLayout = (RelativeLayout) findViewById(ResourceLookup.getId(this, "rl_left_activity"));
		leftBackIcon = (ImageView) findViewById(ResourceLookup.getId(this, "iv_left_activity_back"));
		titleView = (TextView) findViewById(ResourceLookup.getId(this, "tv_left_activity_title"));
		leftMsgView = (TextView) findViewById(ResourceLookup.getId(this, "tv_left_activity_msg"));
		rightActivityButton = (LinearLayout) findViewById(ResourceLookup.getId(this, "ll_right_activity_btn"));
		rightMsgView = (TextView) findViewById(ResourceLookup.getId(this, "tv_right_activity_msg"));
		rightMsgIcon = (ImageView) findViewById(ResourceLookup.getId(this, "iv_right_activity_msg"));

		leftMsgView.setVisibility(View.GONE);
		rightActivityButton.setVisibility(View.VISIBLE);
		rightMsgView.setVisibility(View.GONE);
		rightMsgIcon.setVisibility(View.VISIBLE);
		titleView.setText("示例收银台");

		leftActivityLayout.setOnClickListener(this);
		rightActivityButton.setOnClickListener(this);

		balanceView = (TextView) rootView.findViewById(ResourceLookup.getId(this, "tv_balance"));

		waresNameView = (TextView) rootView.findViewById(ResourceLookup.getId(this, "tv_wares_name_aipay"));
		priceView = (TextView) rootView.findViewById(ResourceLookup.getId(this, "tv_price_aipay"));
		feeTypeView = (TextView) rootView.findViewById(ResourceLookup.getId(this, "tv_feetype_aipay"));
		moreFeeInfoView = (ImageView) rootView.findViewById(ResourceLookup.getId(this, "iv_more_feeinfo_aipay"));

		noticeLayout = (LinearLayout) rootView.findViewById(ResourceLookup.getId(this, "ll_notice_aipay"));
		noticeView = (TextView) rootView.findViewById(ResourceLookup.getId(this, "tv_notice_aipay"));
		noticeDeleteView = (ImageView) rootView.findViewById(ResourceLookup.getId(this, "iv_notice_del_aipay"));
		chargeButton = (TextView) rootView.findViewById(ResourceLookup.getId(this, "btn_charge"));

		payListScrollView = (ScrollView) rootView.findViewById(ResourceLookup.getId(this, "sl_pay_list")); // 支付方式列表外layout
		payListLayout = (LinearLayout) rootView.findViewById(ResourceLookup.getId(this, "ll_pay_list"));

		// 联合支付
		virtualPayCheck = (CheckBox) rootView.findViewById(ResourceLookup.getId(this, "ipay_payhub_virualpay_check"));
		tipsLayout = (LinearLayout) rootView.findViewById(ResourceLookup.getId(this, "ipay_payhub_tips_layout"));
		chargeTipsView = (TextView) rootView.findViewById(ResourceLookup.getId(this, "ipay_payhub_chargtips"));
		virtualPayCheck.setOnCheckedChangeListener(this);

		telephoneView = (TextView) rootView.findViewById(ResourceLookup.getId(this, "tv_pay_hub_telephone"));
		serviceCenterView = (TextView) rootView.findViewById(ResourceLookup.getId(this, "tv_pay_hub_service_center"));

		chargeButton.setOnClickListener(this);
		serviceCenterView.setOnClickListener(this);
		noticeDeleteView.setOnClickListener(this);

		noticeView.setOnClickListener(this);

		adLayout = (RelativeLayout) rootView.findViewById(ResourceLookup.getId(this, "remoteImageView_layout"));
		// A listener is set only so the ad overlay consumes clicks.
		adLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截点击，避免穿透到广告下层的控件
			}
		});
		adImageView = (RemoteImageView) rootView.findViewById(ResourceLookup.getId(this, "remoteImageView"));
		adCloseView = (ImageView) rootView.findViewById(ResourceLookup.getId(this, "remoteImageView_close"));
		adCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adLayout.setVisibility(View.GONE);
			}
		});

		// Long-pressing the title bar shows the SDK version; returning false leaves the long-click
		// unconsumed.
		findViewById(ResourceLookup.getId(this, "v_title_bar_aipay")).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new CommonDialog.Builder(PayHubActivity.this).setCancelable(true).setTitle("提示")
						.setMessage("当前版本号 :" + ABSHeader.Version_Sdk).setMessageCenter(true)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
				return false;
			}
		});
	}

	/**
	 * Rebuilds every part of the screen from Cashier and the SDK state; it must run on the UI
	 * thread, since it touches views directly.
	 */
	public void refreshUI() {

		Feeinfo_Schema curFeeInfo = CoolPadPay.mSDKMain.getCurFeeInfo();

		/** goods info **/
		waresNameView.setText(Cashier.instance().getWaresName());

		if (Cashier.instance().getmFeeinfoSchema().size() > 0) {
			feeTypeView.setText(((Feeinfo_Schema) Cashier.instance().getmFeeinfoSchema().get(0)).FeeTip);
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<font color=\"#ef772e\">");
		// Price is in hundredths of a yuan, and one yuan is shown as ten coins; for a Price of
		// 1234 this shows 12.34 yuan and 123.4 coins. For a whole-number Price, dividing by 100 or
		// 10 gives at most two or one decimal places, so setScale needs no rounding.
		sb.append(new BigDecimal(curFeeInfo.Price).divide(new BigDecimal(100)).setScale(2).toString());
		sb.append("</font>元");
		sb.append("<small><font color=\"#aeaeae\" size=32px>");
		sb.append("（" + new BigDecimal(curFeeInfo.Price).divide(new BigDecimal(10)).setScale(1).toString() + "币）");
		sb.append("</font></small>");
		priceView.setText(Html.fromHtml(sb.toString()));

		// 联系电话
		telephoneView.setText(PayConfigHelper.getInstance().getServiceTel());

		// Status "Q" means no login, going by the inline note; both this branch and the R/T branch
		// show the account button (login, or the account menu) and hide the charge entry.
		if (CoolPadPay.mSDKMain.getUserStatus().equals("Q")) {
			rightActivityButton.setVisibility(View.VISIBLE);
			rightMsgView.setVisibility(View.GONE);
			rightMsgIcon.setVisibility(View.VISIBLE);
			chargeButton.setVisibility(View.GONE); // 用户无登录不显示充值入口

		} else if (CoolPadPay.mSDKMain.getUserStatus().equals("R")
				|| CoolPadPay.mSDKMain.getUserStatus().equals("T")) {
			rightActivityButton.setVisibility(View.VISIBLE);
			rightMsgView.setVisibility(View.GONE);
			rightMsgIcon.setVisibility(View.VISIBLE);
			chargeButton.setVisibility(View.GONE);
		} else {
			rightActivityButton.setVisibility(View.INVISIBLE);
		}

		// 更多按钮
		if (Cashier.instance().getmFeeinfoSchema().size() > 1) {
			moreFeeInfoView.setVisibility(View.VISIBLE);
		} else {
			moreFeeInfoView.setVisibility(View.GONE);
		}

		/* 活动公告 */
		if (Cashier.instance().getActivityList().size() > 0) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeView.setText(buildActivityNotice());
		} else {
			noticeLayout.setVisibility(View.GONE);
		}
		// loadPayTypes must run first, so the new PayTypeListView gets the reordered list and the
		// hasLastPayType flag.
		loadPayTypes();

		int lastPayType = preferencesHelper.getInt("last_pety_type_key", 0);
		payTypeListView = new PayTypeListView(this, payTypeList, hasLastPayType, lastPayType);
		payListLayout.removeAllViews();
		payListLayout.addView(payTypeListView.initLayout());

		/* 广告 */
		adImageUrl = ADCache.getInstance().getADUri();
		String oldImageUrl = preferencesHelper.getString(adImageUrlKey, "");

		// The ad is shown on the first visit that has a URL, and after that only when the stored
		// URL is non-empty and differs from the current one; in every other case the overlay is
		// hidden. After a showing, the URL is saved and the first-visit flag is set to false.
		if (preferencesHelper.getBoolean(adFirstKey, true)) {
			if (adImageUrl != null) {
				adImageView.setImage(adImageUrl, adLayout);
				preferencesHelper.put(adImageUrlKey, adImageUrl);
				preferencesHelper.put(adFirstKey, false);
			} else {
				adLayout.setVisibility(View.GONE);
			}
		} else if (!TextUtils.isEmpty(oldImageUrl)
				&& !oldImageUrl.equals(adImageUrl)) {
			adImageView.setImage(adImageUrl, adLayout);
			preferencesHelper.put(adImageUrlKey, adImageUrl);
			preferencesHelper.put(adFirstKey, false);
		} else {
			adLayout.setVisibility(View.GONE);
		}

		// 余额
		long balance = Cashier.instance().getBalance();
		// Balance uses the same unit as Price, so dividing by 10 gives coins: 1234 becomes 123.4
		// coins. Bonus coins are added to the text only when positive.
		String balanceStr = new BigDecimal(balance).divide(new BigDecimal(10)).setScale(1).toString();
		StringBuffer balanceSb = new StringBuffer();
		balanceSb.append(balanceStr);
		balanceSb.append("酷币");
		// 赠币部分
		if (Cashier.instance().getPlusBalance() > 0) {
			String plusStr = new BigDecimal(Cashier.instance().getPlusBalance()).divide(new BigDecimal(10))
					.setScale(1).toString();
			balanceSb.append("（含" + plusStr + "赠币）");
		}
		balanceView.setText(balanceSb.toString());

		// Pay type 5 is looked up in Cashier; without it, or with a zero balance, the
		// combined-payment checkbox is hidden.
		Paytype_Schema miniPayType = Cashier.instance().getPayType(5);
		if (balance > 0 && miniPayType != null) {
			virtualPayCheck.setVisibility(View.VISIBLE);
		} else {
			virtualPayCheck.setVisibility(View.GONE);
		}

		/* 计算支付后的最终价格 */
		miniPayType = Cashier.instance().getPayType(5);

		double realPayPrice = Cashier.instance().getFinalPay(miniPayType);
		// Both branches assign the value virtualPay already holds, so the flag that reaches
		// setChecked is the one from the intent, the last checkbox change or onPayRetry.
		if (balance < realPayPrice && balance > 0 && virtualPay) {
			virtualPay = true;
		} else if (!virtualPay) {
			virtualPay = false;
		}

		// setChecked calls onCheckedChanged only when the state actually changes, so
		// updateCombinePay is also called directly; this makes the new PayTypeListView always get
		// its list.
		virtualPayCheck.setChecked(virtualPay);
		updateCombinePay();

	}

	/**
	 * Joins the titles of all activities into one line, each prefixed by four spaces; an empty
	 * activity list gives an empty string. A copy of the list is iterated, not Cashier's own list.
	 */
	private static String buildActivityNotice() {
		StringBuilder sb = new StringBuilder();
		List<Activity_Schema> tmp = new ArrayList<Activity_Schema>();
		tmp.addAll(Cashier.instance().getActivityList());
		for (Activity_Schema activity_Schema : tmp) {
			sb.append("    " + activity_Schema.Title);
		}

		return sb.toString();
	}

	/**
	 * Rebuilt on each account-button click for R or T status; the item click handler maps
	 * positions using the same order.
	 */
	private List actionItems;

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceLookup.getId(this, "rl_left_activity")) {
			confirmExit();
		} else if (id == ResourceLookup.getId(this, "ll_right_activity_btn")) { // 切换帐户
			// Status Q starts the login flow, and R or T opens a drop-down menu anchored to the
			// account button. Any other status does nothing, and the button is invisible in that
			// case anyway.
			if (CoolPadPay.mSDKMain.getUserStatus().equals("Q")) {
				EventLog.onEvent("cashier_click_login", null);
				this.acount(true, true);

			} else if (CoolPadPay.mSDKMain.getUserStatus().equals("R")
					|| CoolPadPay.mSDKMain.getUserStatus().equals("T")) {

				final ListActionWidget actionWidget = new ListActionWidget(this);
				if (CoolPadPay.mSDKMain.getUserStatus().equals("R")) {
					actionItems = new ArrayList();
					actionItems.add("设置支付密码");
					actionItems.add("切换帐号");
					actionItems.add("服务中心");
				} else if (CoolPadPay.mSDKMain.getUserStatus().equals("T")) {
					actionItems = new ArrayList();
					actionItems.add("修改支付密码");
					actionItems.add("小额免密支付");
					actionItems.add("切换帐号");
					actionItems.add("服务中心");
				}

				// The items are in the order of the click handler's positions below: three for R,
				// four for T.
				if (actionItems == null || actionItems.size() == 0)
					return;

				actionWidget.initData(actionItems, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The status is read again at click time, so the position is matched
						// against the menu built for that status.
						if (CoolPadPay.mSDKMain.getUserStatus().equalsIgnoreCase("R")) {
							switch (position) {
							case 0:
								EventLog.onEvent("cashier_click_paypassword", null);
								setPassword();
								break;
							case 1:
								EventLog.onEvent("cashier_click_accountchange", null);
								acount(true, false);
								break;
							case 2:
								EventLog.onEvent("cashier_click_ipayhelp", null);
								serviceCenter();
								break;

							default:
								break;
							}
						} else if (CoolPadPay.mSDKMain.getUserStatus().equalsIgnoreCase("T")) {
							switch (position) {
							// 修改密码
							case 0:
								EventLog.onEvent("cashier_click_paypassword", null);
								modifyPassword();
								break;
							case 1:
								EventLog.onEvent("cashier_click_smallvalue", null);
								modifyValues();
								break;
							case 2:
								EventLog.onEvent("cashier_click_accountchange", null);
								acount(true, false);
								break;
							case 3:
								EventLog.onEvent("cashier_click_ipayhelp", null);
								serviceCenter();
								break;

							default:
								break;
							}
						}
						// The menu is dismissed after any click, even for positions no case
						// handles.
						actionWidget.dismiss();
					}
				});
				actionWidget.show(rightActivityButton, 0);
			}

		} else if (id == ResourceLookup.getId(this, "btn_charge")) {
			EventLog.onEvent("cashier_click_recharge", null);
			Intent intent = new Intent();
			intent.setClass(this, ChargeActivity.class);
			startActivity(intent);
		} else if (id == ResourceLookup.getId(this, "iv_notice_del_aipay")) {
			noticeLayout.setVisibility(View.GONE);
		} else if (id == ResourceLookup.getId(this, "tv_notice_aipay")) {
			if (Cashier.instance().getActivityList().size() > 0) {
				final String url = ((Activity_Schema) Cashier.instance().getActivityList().get(0)).Url;
				if (!TextUtils.isEmpty(url)&& !"".equals(url))  {
					if(url.startsWith("http://")||url.startsWith("https://")){
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}else{
						showToastAtCenter("URL地址格式不正确:"+url);
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse("http://"+url));
						startActivity(intent);
					}
				}
			}
		} else if (id == ResourceLookup.getId(this, "tv_pay_hub_service_center")) {
			Intent intent = new Intent(this, ServiceCenterActivity.class);
			startActivity(intent);
		}
	}

	private boolean virtualPay = false;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a change to checked is logged, and only when checkEventEnabled is set. The flag is
		// set back to true afterwards, so a suppression covers one change at most.
		if (isChecked && checkEventEnabled) {
			EventLog.onEvent("cashier_click_ipay", null);
		}
		virtualPay = isChecked;
		updateCombinePay();

		checkEventEnabled = true;
	}

	/*
	 * 余额与其他支付方式的组合支付
	 */
	private void updateCombinePay() {
		long balance = Cashier.instance().getBalance();
		Paytype_Schema miniPayType = Cashier.instance().getPayType(5);
		// getFinalPay is given pay type 5, so the shortfall is worked out against the price as
		// charged through that type.
		long realPayPrice = Cashier.instance().getFinalPay(miniPayType);
		long diffPrice = new BigDecimal(balance).subtract(new BigDecimal(realPayPrice)).longValue();
		if (virtualPay) {
			// Records in CacheUtil that combined payment was chosen; confirmExit clears that
			// cache.
			CacheUtil.add("click_combine_checked");
			if (diffPrice < 0) {
				StringBuffer tipsSb = new StringBuffer();
				String remainStr = new BigDecimal(diffPrice).abs().divide(new BigDecimal(100)).setScale(2).toString();
				tipsSb.append("酷币余额不足，仍需要支付");
				tipsSb.append(remainStr);
				tipsSb.append("元");
				payTypeListView.setListBeans(Cashier.instance().getmChargetypeSchema(Math.abs(diffPrice)), PayTypeListView.PAYTYPE_COMBO);
				chargeTipsView.setText(tipsSb.toString());
				tipsLayout.setVisibility(View.VISIBLE);
			} else {
				miniPayType = Cashier.instance().getPayType(5);
				payTypeListView.startMiniPayHub(miniPayType);
			}
		} else {
			// Without combined payment, the normal filtered pay types are shown and any shortfall
			// tip is cleared.
			payTypeListView.setListBeans(Cashier.instance().getmFilterPaytypeSchema(), PayTypeListView.PAYTYPE_NORMAL);
			tipsLayout.setVisibility(View.GONE);
			chargeTipsView.setText("");
		}
		// Called in every branch, so the list view redraws after setListBeans or startMiniPayHub.
		payTypeListView.initLayout();
	}

	/**
	 * 可变的支付类型列表，上次使用的支付类型排在最前
	 */
	@SuppressWarnings("unchecked")
	private void loadPayTypes() {
		// A stored value greater than 0 counts as a last-used pay type; 0, the default, means
		// none.
		int lastPayType = preferencesHelper.getInt("last_pety_type_key", 0);
		if (lastPayType > 0) {
			hasLastPayType = true;
		} else {
			hasLastPayType = false;
		}

		payTypeList.clear();
		// Keeps the filtered order and moves the matching type to the front: types 1, 4, 5 with
		// last type 5 become 5, 1, 4.
		for (Paytype_Schema schema : (List<Paytype_Schema>) CoolPadPay.mSDKMain.getmFilterPayType()) {
			if (lastPayType == schema.PayType) {
				if (payTypeList.size() > 0) {
					payTypeList.add(0, schema);
				} else {
					payTypeList.add(schema);
				}
			} else {
				payTypeList.add(schema);
			}
		}
	}

	/**
	 * Ignores a null selection. Otherwise it shows the type's description as a toast, builds the
	 * pay info from that type and starts payment with this activity as the context.
	 */
	PayTypeAdapter.OnPayTypeSelectListener payTypeListener = new PayTypeAdapter.OnPayTypeSelectListener() {
		@Override
		public void onPayTypeSelected(Paytype_Schema payTypeSchema) {
			if (payTypeSchema == null) {
				return;
			}
			Toast.makeText(PayHubActivity.this, payTypeSchema.PayTypeDesc, Toast.LENGTH_LONG).show();
			SDKMain sdkMain = CoolPadPay.mSDKMain;
			sdkMain.startPay(sdkMain.bulidPayInfo(payTypeSchema), PayHubActivity.this);
		}
	};

	@Override
	protected final void onPayError(String msg) {

	}

	@Override
	protected void initData() {
		refreshUI();
	}

	@Override
	protected final void onPayWarning(String msg) {
	}

	@Override
	public void onBackPressed() {
		// While the ad overlay is on screen, back is swallowed, so the user has to close the ad
		// first; otherwise back asks to confirm leaving.
		if (!adLayout.isShown()) {
			confirmExit();
		}
	}

	/**
	 * On confirmation, the result is reported to the registered callback before CacheUtil is
	 * cleared and the cashier is finished; cancelling only closes the dialog.
	 */
	private void confirmExit() {

		new CommonDialog.Builder(this).setCancelable(true).setTitle("提  示").setMessage("确认放弃购买商品？")
				.setMessageCenter(true).setNegativeButton("取  消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
					}
				}).setPositiveButton("确  定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
						CallbackUtil.getCallback().onPayResult(2, "", "取消支付");
						CacheUtil.clear();
						finishFullPyaHub();
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already called initData, so on a first start the screen is built twice;
		// later resumes pick up balance or login changes made in other screens.
		initData();
		DCAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		DCAgent.onPause(this);

	}

	@Override
	protected final void onPayRetry() {
		// Clearing virtualPay makes the rebuild uncheck combined payment and show the normal list.
		// The event flag is lowered only for the duration of initData, so changes made by the
		// rebuild are not logged as user clicks.
		virtualPay = false;
		checkEventEnabled = false;
		initData();
		checkEventEnabled = true;
	}
}
