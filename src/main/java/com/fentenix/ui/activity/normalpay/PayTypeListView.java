/*
 * Renders a list of Paytype_Schema rows for a cashier screen and turns a tap on a row into a
 * payment or a top-up. initLayout builds the list around PayTypeListAdapter, which draws each
 * row's icon, name, discount label, an optional message from the ViewInfoCache map, and a
 * selection marker. onItemClick logs the tap, then chargeMode picks the route: PAYTYPE_NORMAL goes
 * through computePayFee, PAYTYPE_COMBO through computeChargePriceAndPay. Each route opens a fee
 * confirmation dialog, calls handlePay for pay type 6, or passes the bean straight to
 * CoolPadPay.mSDKMain. Amounts come from the Cashier singleton and are divided by 100 for yuan
 * text; the Context must be a PayHubActivity, since several paths cast it to one.
 */
package com.fentenix.ui.activity.normalpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.minipay.BankCardActivity;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.EventLog;
import com.fentenix.utils.cache.CacheUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener of the list it builds, so the position passed to onItemClick indexes
 * the same listBeans the adapter draws.
 */
public class PayTypeListView implements AdapterView.OnItemClickListener {

	private Context context;
	/**
	 * Every element is cast to Paytype_Schema by getView and onItemClick, and its size is the
	 * adapter's row count.
	 */
	List listBeans;
	/**
	 * When true, the row whose PayType equals selectedPayType shows its top and bottom marker
	 * layouts.
	 */
	boolean showSelected = false;
	int selectedPayType;

	public static final int PAYTYPE_NORMAL = 0;
	public static final int PAYTYPE_COMBO = 1;

	/**
	 * Row messages keyed by the pay type number as a decimal string, e.g. key "6" for PayType 6;
	 * the map reference is fetched once, at construction.
	 */
	Map allShows;

	public PayTypeListView(Context context, List listBeans,
			boolean showSelected, int selectedPayType) {
		this.context = context;
		this.listBeans = listBeans;
		this.showSelected = showSelected;
		this.selectedPayType = selectedPayType;
		allShows = ViewInfoCache.getInstance().getAllShows();
	}

	/**
	 * Picks the click route; an int field starts at zero, so it stays PAYTYPE_NORMAL until
	 * setListBeans sets it.
	 */
	private int chargeMode;

	/**
	 * Swaps the rows and mode without redrawing; a later initLayout call notifies the existing
	 * adapter.
	 */
	public void setListBeans(List listBeans, int chargeMode) {
		this.listBeans = listBeans;
		this.chargeMode = chargeMode;
	}

	public List getListBeans() {
		return listBeans;
	}

	private PayTypeListAdapter adapter;

	/**
	 * Returns a vertical container for the list; synchronized so two callers cannot both see a
	 * null adapter and create two.
	 */
	public synchronized LinearLayout initLayout() {
		LinearLayout childLayout;
		childLayout = new LinearLayout(context);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		childLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		MyListView listView = new MyListView(context, null);
		listView.setDividerHeight(0);
		// The adapter is created once; only this first call wires the list, adapter and click
		// listener into the returned layout.
		if (adapter == null) {
			adapter = new PayTypeListAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			childLayout
					.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			// The flag skips the refresh if a notify on this path is already in progress.
			if (!refreshing) {
				refreshing = true;
				adapter.notifyDataSetChanged();
				refreshing = false;
			}
		}
		return childLayout;
	}

	private boolean refreshing;

	final class ItemHolder {
		ImageView icon;
		TextView nameView;
		TextView discountView;
		TextView msgView;
		LinearLayout topLayout, bottomLayout;
	}

	public class MyListView extends ListView {

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An AT_MOST spec with a huge size lets the list measure the full height of all its
			// rows instead of a bounded viewport; the value is shifted right by 2 so it fits the
			// size bits a MeasureSpec leaves beside its two mode bits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public class MyGridView extends GridView {

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Same full-height measuring as MyListView, applied to a grid.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public class PayTypeListAdapter extends BaseAdapter {
		private Context context;

		LayoutInflater inflater = null;

		public PayTypeListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return listBeans.size();
		}

		/**
		 * Rows are read from listBeans by position inside getView and onItemClick, not through
		 * getItem or getItemId.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// A new row view is inflated only when no recycled one is given; its child views are
			// cached in an ItemHolder tag so reused rows skip the lookups.
			if (convertView == null) {
				holder = new ItemHolder();
				int layoutId = ResourceLookup.getLayoutId(context,
						"ipay_ui_pay_type_item");
				convertView = inflater.inflate(layoutId, parent, false);
				holder.icon = (ImageView) convertView
						.findViewById(ResourceLookup.getId(context,
								"iv_pay_type_icon"));
				holder.nameView = (TextView) convertView
						.findViewById(ResourceLookup.getId(context,
								"tv_pay_type_name"));
				holder.discountView = (TextView) convertView
						.findViewById(ResourceLookup.getId(context,
								"tv_pay_type_discount"));
				holder.msgView = (TextView) convertView
						.findViewById(ResourceLookup.getId(context,
								"tv_pay_type_msg"));
				holder.topLayout = (LinearLayout) convertView
						.findViewById(ResourceLookup.getId(context,
								"ll_pay_type_item_top"));
				holder.bottomLayout = (LinearLayout) convertView
						.findViewById(ResourceLookup.getId(context,
								"ll_pay_type_item_bottom"));
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			Paytype_Schema paytypeBean = (Paytype_Schema) listBeans
					.get(position);
			holder.icon.setBackgroundResource(payTypeIcon(
					PayTypeListView.this, paytypeBean.PayType));
			holder.nameView.setText(paytypeBean.PayTypeDesc);

			// Values strictly between 0 and 100 are shown in tenths with the 折 suffix: 80 gives
			// "8折", 85 gives "8.5折"; anything else hides the label.
			if (paytypeBean.Discount > 0 && paytypeBean.Discount < 100) {
				String discount = paytypeBean.Discount % 10 == 0 ? paytypeBean.Discount / 10
						+ ""
						: paytypeBean.Discount / ((float) 10) + "";
				holder.discountView.setText(discount + "折");
				holder.discountView.setVisibility(View.VISIBLE);
			} else {
				holder.discountView.setVisibility(View.GONE);
			}

			// A message is shown only for a non-null, non-empty entry under this row's pay type; a
			// missing map hides it too.
			if (allShows != null) {
				String showMsg = (String) allShows.get(paytypeBean.PayType + "");
				if (showMsg != null && !"".equals(showMsg)) {
					holder.msgView.setText(showMsg);
					holder.msgView.setVisibility(View.VISIBLE);
				} else {
					holder.msgView.setVisibility(View.GONE);
				}
			} else {
				holder.msgView.setVisibility(View.GONE);
			}

			// Every branch sets both marker layouts, so a recycled row never keeps a previous
			// row's selection.
			if (showSelected && selectedPayType == paytypeBean.PayType) {
				holder.topLayout.setVisibility(View.VISIBLE);
				// The bottom marker appears only when the list has more than one row.
				if (listBeans.size() > 1) {
					holder.bottomLayout.setVisibility(View.VISIBLE);
				} else {
					holder.bottomLayout.setVisibility(View.GONE);
				}
			} else {
				holder.topLayout.setVisibility(View.GONE);
				holder.bottomLayout.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	// 根据支付方式返回对应的图标资源
	static int payTypeIcon(PayTypeListView listView, int payType) {
		Context context = listView.context;
		// Uses the list view only for its Context; several pay type numbers share one drawable,
		// and any number not listed falls back to ipay_icon_aibei.
		switch (payType) {
		case 401:
		case 501:
			return ResourceLookup.getDrawableId(context, "ipay_icon_paytype_alipay");
		case 402:
		case 502:
			return ResourceLookup.getDrawableId(context, "ipay_icon_paytype_tenpay");
		case 403:
			return ResourceLookup.getDrawableId(context, "ipay_icon_paytype_weixin");
		case 2:
			return ResourceLookup.getDrawableId(context, "ipay_icon_paytype_gamecard");
		case 1:
			return ResourceLookup.getDrawableId(context, "ipay_icon_paytype_phonecard");
		case 6:
			return ResourceLookup.getDrawableId(context, "ipay_icon_paytype_fastpay");
		case 4:
			return ResourceLookup.getDrawableId(context, "ipay_icon_paytype_unionpay");
		case 5:
			return ResourceLookup.getDrawableId(context, "ipay_icon_paytype_aibeibi");
		case 30:
		case 31:
		case 32:
			return ResourceLookup
					.getDrawableId(context, "ipay_icon_paytype_phonebalance");
		default:
			return ResourceLookup.getDrawableId(context, "ipay_icon_aibei");
		}
	}

	/**
	 * Logs the tap, then dispatches by chargeMode; the switch has no default, so unlisted pay
	 * types log nothing but still proceed to payment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Paytype_Schema paytypeBean = (Paytype_Schema) listBeans
				.get(position);
		switch (paytypeBean.PayType) {
		case 403:
			EventLog.onEvent("cashier_click_wechatpay", null);
			break;
		case 6:
			EventLog.onEvent("cashier_click_ifastpay", null);
			// Click counts go to CacheUtil only in normal mode; combo-mode taps only log the
			// event.
			if (chargeMode != PAYTYPE_COMBO) {
				CacheUtil.record("click_fastpay");
			}
			break;
		case 5:
			EventLog.onEvent("cashier_click_ipay", null);
			break;
		case 30:
			EventLog.onEvent("cashier_click_10086sms", null);
			break;
		case 31:
			EventLog.onEvent("cashier_click_10010sms", null);
			break;
		case 32:
			EventLog.onEvent("cashier_click_10000sms", null);
			break;
		case 401:
		case 501:
			EventLog.onEvent("cashier_click_alipay", null);
			if (chargeMode != PAYTYPE_COMBO) {
				CacheUtil.record("click_alipay");
			}
			break;
		case 402:
		case 502:
			EventLog.onEvent("cashier_click_tenpay", null);
			if (chargeMode != PAYTYPE_COMBO) {
				CacheUtil.record("click_tenpay");
			}
			break;
		case 2:
			EventLog.onEvent("cashier_click_gamecardspay", null);
			if (chargeMode != PAYTYPE_COMBO) {
				CacheUtil.record("click_gamecard");
			}
			break;
		case 1:
			EventLog.onEvent("cashier_click_mobilecardspay", null);
			if (chargeMode != PAYTYPE_COMBO) {
				CacheUtil.record("click_mobilecard");
			}
			break;
		case 4:
			EventLog.onEvent("cashier_click_cupay", null);
			if (chargeMode != PAYTYPE_COMBO) {
				CacheUtil.record("click_unpay");
			}
			break;
		}

		// Combo mode computes a top-up amount; normal mode pays the item price for the chosen
		// type.
		if (chargeMode == PAYTYPE_COMBO) {
			PayTypeListView.computeChargePriceAndPay(paytypeBean, this);
		} else {
			PayTypeListView.computePayFee(paytypeBean, this);
		}

	}

	// 当用户选择一种支付方式时，根据该支付方式是否有优惠手续费，付费点是否存在优惠进行判断是否弹出提示框
	static void computePayFee(final Paytype_Schema paytypeBean,
			final PayTypeListView paytypeListView) {
		// Both values come from getFinalPay for the chosen bean; feeDelta is the surcharge share
		// of that total from computeDiscountFee.
		long payValue = Cashier.instance().getFinalPay(paytypeBean);
		long feeDelta = computeDiscountFee(
				paytypeBean,
				Cashier.instance().getFinalPay(paytypeBean));

		// Pay type 6 skips this method's fee prompt; handlePay applies its own checks.
		if (paytypeBean.PayType == 6) {
			paytypeListView.handlePay(paytypeBean);
			return;
		}

		// 游戏卡、充值卡不弹出手续费提示
		if (feeDelta > 0 && paytypeBean.PayType != 2 && paytypeBean.PayType != 1) {
			showFeeConfirm(paytypeBean, payValue, feeDelta, paytypeListView);
			return;
		}

		// Reached when there is no fee or for types 1 and 2; startPay is given the context cast to
		// PayHubActivity.
		CoolPadPay.mSDKMain.startPay(CoolPadPay.mSDKMain.bulidPayInfo(paytypeBean),
				(PayHubActivity) paytypeListView.context);
	}

	// 充值模式：先计算充值金额与手续费，再决定是否弹出确认框
	static void computeChargePriceAndPay(final Paytype_Schema paytypeBean,final PayTypeListView paytypeListView){
		 // price is the top-up amount and serviceFee the part above the wallet shortfall; a
		 // positive fee needs confirmation before startCharge.
		 long price = computeChargePrice(paytypeBean);
	     long serviceFee = computeServiceFee(paytypeBean, price);
		if(paytypeBean.PayType == 6){
			paytypeListView.handlePay(paytypeBean);
		}else if(serviceFee>0){
			showChargeFeeConfirm(paytypeBean,price,serviceFee,paytypeListView);
		}else{
			CoolPadPay.mSDKMain.startCharge(CoolPadPay.mSDKMain.buildChargeInfo(paytypeBean, price), (PayHubActivity)paytypeListView.context);
		}
	}
	
	
	/**
	 * Top-up base is the absolute gap between balance and the wallet type's final pay, e.g.
	 * balance 300 and pay 1000 give 700, which getFinalChargePrice turns into the charge price for
	 * the chosen type.
	 */
	private static long computeChargePrice(final Paytype_Schema paytypeBean) {
		long mBalance = Cashier.instance().getBalance();
		Paytype_Schema walletPayType = Cashier.instance().getPayType(5);
		long payValue = Cashier.instance().getFinalPay(walletPayType);

		long tempValue = new BigDecimal(mBalance).subtract(
				new BigDecimal(payValue)).abs().longValue();
		return Cashier.instance().getFinalChargePrice(paytypeBean,
				tempValue);
	}

	/**
	 * Pay type 6 lands here from both routes; it checks the balance, then shows the fee dialog
	 * that fits chargeMode or goes straight to startMiniPayHub.
	 */
	private void handlePay(final Paytype_Schema paytypeBean) {
		long payValue = Cashier.instance().getFinalPay(paytypeBean);
		long feeDelta = computeDiscountFee(paytypeBean, Cashier.instance()
				.getFinalPay(paytypeBean));

		long price = computeChargePrice(paytypeBean);
		long serviceFee = computeServiceFee(paytypeBean, price);
		boolean balanceEnough = true;

		// Only pay type 5 can fail this check, when its final pay exceeds the Cashier balance.
		if (Cashier.instance().getFinalPay(paytypeBean) > Cashier.instance()
				.getBalance()
				&& paytypeBean.PayType == 5) {
			balanceEnough = false;
		}

		if (!balanceEnough) {
			final CommonDialog.Builder builder = new CommonDialog.Builder(context);
			long payValue2 = Cashier.instance().getFinalPay(paytypeBean);
			long feeDelta2 = computeDiscountFee(paytypeBean, Cashier.instance()
					.getFinalPay(paytypeBean));
			// One decimal place in yuan, e.g. 1234 becomes "12.3"; with no fee the short
			// insufficient-balance text is used instead.
			DecimalFormat df = new DecimalFormat("0.0");
			String minChargeNum = df.format(new BigDecimal(payValue2)
					.divide(new BigDecimal(100)).doubleValue());
			String costNum = df.format(new BigDecimal(feeDelta2).divide(
					new BigDecimal(100)).doubleValue());
			String message = "";
			if (feeDelta2 == 0) {
				message = "酷币余额不足,无法完成支付!";
			} else {
				message = "您共需支付" + minChargeNum + "元，其中手续费" + costNum
						+ "元。当前余额不足，请先进行充值!";
			}
			builder.setCancelable(true).setTitle("提示").setMessage(message)
					.setNegativeButton("其他支付方式", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface alertDialog,
								int which) {
							alertDialog.dismiss();
							alertDialog.cancel();
						}
					}).setPositiveButton("去支付", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface alertDialog,
								int which) {
							alertDialog.dismiss();
							alertDialog.cancel();
							Intent intent = new Intent();
							intent.setClass(context, ChargeActivity.class);
							context.startActivity(intent);
						}
					}).show();
			return;
		}

		// The fee kind checked must match the mode: a surcharge in normal mode, a service fee in
		// combo mode.
		if (feeDelta > 0 && chargeMode == PAYTYPE_NORMAL) {
			showFeeConfirm(paytypeBean,
					payValue, feeDelta, this);
		} else if (serviceFee > 0 && chargeMode == PAYTYPE_COMBO) {
			showChargeFeeConfirm(paytypeBean, price, serviceFee, this);
		} else {
			startMiniPayHub(paytypeBean);
		}

	}

	/**
	 * Total uses plain float text and the fee two decimals, e.g. payValue 1047 and feeDelta 47
	 * give "10.47" and "0.47".
	 */
	private static void showFeeConfirm(final Paytype_Schema paytypeBean,
			long payValue, long feeDelta, final PayTypeListView paytypeListView) {
		String minChargeNum = "您共需要支付" + payValue / 100f + "元";
		DecimalFormat df = new DecimalFormat("0.00");
		String costNum = df.format(feeDelta / 100f);
		showConfirmDialog(minChargeNum + "，其中" + costNum + "元为手续费",
				(Activity) paytypeListView.context, paytypeBean, paytypeListView);
	}

	/**
	 * Only Discount above 100 adds a fee. Example: payValue 1000, Discount 105: 1000/105 cut to
	 * 9.52, times 100 is 952, times 0.05 is 47.6, truncated to 47. Discount 100 or less returns 0.
	 */
	private static long computeDiscountFee(Paytype_Schema paytypeBean,
			long payValue) {
		long feeDelta = 0;
		if (paytypeBean.Discount > 100) {
			BigDecimal base = new BigDecimal(payValue).divide(
					new BigDecimal(paytypeBean.Discount), 2,
					java.math.BigDecimal.ROUND_DOWN).multiply(
					new BigDecimal(100));
			BigDecimal multiply = new BigDecimal(base.doubleValue())
					.multiply(new BigDecimal(paytypeBean.Discount - 100)
							.divide(new BigDecimal(100), 2,
									java.math.BigDecimal.ROUND_DOWN));
			feeDelta = multiply.longValue();
		}
		return feeDelta;
	}

	/**
	 * Repeats the shortfall from computeChargePrice, e.g. 700, then returns the charge value above
	 * it, e.g. 735 gives 35.
	 */
	private static long computeServiceFee(Paytype_Schema paytypeBean,
			final long chargeValue) {
		long serviceFee = 0;
		long mBalance = Cashier.instance().getBalance();
		Paytype_Schema walletPayType = Cashier.instance().getPayType(5);
		long payValue = Cashier.instance().getFinalPay(walletPayType);

		long tempValue = new BigDecimal(mBalance).subtract(
				new BigDecimal(payValue)).abs().longValue();

		// A RechrRate of zero or less means no service fee at all, whatever the charge value.
		if (paytypeBean.RechrRate > 0) {
			serviceFee = new BigDecimal(chargeValue).subtract(
					new BigDecimal(tempValue)).longValue();
		}
		return serviceFee;
	}

	/**
	 * The dialog opens only for a positive fee; with zero or less nothing happens.
	 */
	private static void showChargeFeeConfirm(final Paytype_Schema paytypeBean,
			long price, long serviceFee, final PayTypeListView paytypeListView) {
		String minChargeNum = "您共需要支付" + price / 100f + "元";
		DecimalFormat df = new DecimalFormat("0.00");
		String costNum = df.format(serviceFee / 100f);
		if (serviceFee > 0) {
			showConfirmDialog(minChargeNum + "，其中" + costNum + "元为手续费",
					(Activity) paytypeListView.context, paytypeBean,
					paytypeListView);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps, so the user must pick pay or cancel;
	 * pay type 6 gets a fixed title, others use their description.
	 */
	private static void showConfirmDialog(String message, Activity context,
			final Paytype_Schema paytype,
			final PayTypeListView paytypeListView) {
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		builder.setTitle(
				paytype.PayType == 6 ? "一键支付"
						: (paytype.PayTypeDesc + "支付")).setCancelable(false)
				.setMessage(message).setPositiveButton(
						"支  付",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dialog.cancel();
								// Pay type 6 opens its own activity flow instead of calling the
								// SDK here.
								if (paytype.PayType == 6) {
									paytypeListView.startMiniPayHub(paytype);
									return;
								}
								// The charge price is recomputed at confirm time from the current
								// balance, the same way computeChargePrice does.
								if (paytypeListView.chargeMode == PAYTYPE_COMBO) {
									long mBalance = Cashier.instance().getBalance();
									Paytype_Schema walletPayType = Cashier.instance().getPayType(5);
									long payValue = Cashier.instance().getFinalPay(walletPayType);

									long tempValue = new BigDecimal(mBalance).subtract(
											new BigDecimal(payValue)).abs().longValue();
									long val = Cashier.instance().getFinalChargePrice(
											paytype, tempValue);

									CoolPadPay.mSDKMain.startCharge(CoolPadPay.mSDKMain
											.buildChargeInfo(paytype, val),
											(PayHubActivity) paytypeListView.context);
								} else {
									CoolPadPay.mSDKMain.startPay(CoolPadPay.mSDKMain
											.bulidPayInfo(paytype),
											(PayHubActivity) paytypeListView.context);
								}
							}
						}).setNegativeButton("取  消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface alertDialog, int which) {
						alertDialog.dismiss();
						alertDialog.cancel();
					}
				}).show();
	}

	/**
	 * Builds the intent for pay types 6 and 5, attaches mode and type extras, starts it, then
	 * finishes the hosting PayHubActivity.
	 */
	public void startMiniPayHub(Paytype_Schema paytype) {
		Intent intent = new Intent();
		// For type 6 the bank card binding decides the target: bound cards go to
		// MiniPayHubActivity, otherwise BankCardActivity with an extra marking this screen as the
		// caller.
		if (6 == paytype.PayType) {
			if (Cashier.instance().isBankCardBind()) {
				intent.setClass(context, MiniPayHubActivity.class);
			} else {
				intent.setClass(context, BankCardActivity.class);
				intent.putExtra("PAY_INVOKED_BY", BankCardActivity.INVOKED_BY_NORMALPAYHUB);
			}
		} else if (5 == paytype.PayType) {
			intent.setClass(context, FenteNixHubActivity.class);
		}
		// Combo mode also sends the computed charge price; normal mode sends only the false charge
		// flag.
		if (chargeMode == PAYTYPE_COMBO) {
			long price = computeChargePrice(paytype);
			intent.putExtra("PAY_TYPE_ISCHAEGE_MARK", true);
			intent.putExtra("PAY_TYPE_VALUE_MARK", price);
		} else {
			intent.putExtra("PAY_TYPE_ISCHAEGE_MARK", false);
		}
		intent.putExtra("COME_TYPE", 1);
		intent.putExtra("PAY_TYPE_MARK", paytype.PayType);
		context.startActivity(intent);

		((PayHubActivity) context).finish();
	}

}
