/*
 * Turns a list of Paytype_Schema rows into pay-option rows with two layouts, normal and special.
 * getItemViewType chooses the layout from the constructor's mode and from the bound-card state
 * held by the Cashier singleton. getView inflates that layout, caches its views in a ViewHolder
 * stored as the view tag, and fills icons, texts, the coin balance and price, and a discount label
 * according to PayType. For a special bound-card row, findBankIndex maps the card's bank name onto
 * the parallel icon, watermark and background arrays that the constructor builds. A tap notifies
 * Cashier and then the listener.
 */
package com.fentenix.ui.paytype;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.ui.bank.BankIconResolver;
import com.fentenix.ui.resource.ResourceLookup;

import java.math.BigDecimal;
import java.util.List;

public final class PayTypeAdapter extends BaseAdapter {

    /**
     * A bank name matches only when it is exactly equal to an entry, so any other spelling falls
     * back to the default icon, watermark and background.
     */
    private static final String[] bankNames = new String[]{
				"酷币", "北京银行", "工商银行","光大银行","广发银行",
				 "广州商业银行","华夏银行","汇丰银行","建设银行","交通银行",
				"民生银行","农业银行","浦发银行","上海银行","深发银行",
				 "兴业银行","招商银行","中国人民银行","中国银行","中国邮政","中信银行"};
    
    // 与bankNames顺序对应的银行图标、水印与背景资源
    
    private int[] iconIds;
    /**
     * Used with defaultWatermarkId and defaultBackgroundId when findBankIndex returns -1.
     */
    private int defaultIconId;
    
    private int[] watermarkIds;
    private int defaultWatermarkId;
    
    private int[] backgroundIds;
    private int defaultBackgroundId;

	private Context context;

	/**
	 * This is a raw List, and every element is cast to Paytype_Schema when it is read.
	 */
	private List items;
	/**
	 * Only modes 0 to 4 can produce special rows; any other value makes every row normal.
	 */
	private int mode = 0;
	private OnPayTypeSelectListener listener;

	/**
	 * items are the Paytype_Schema rows; mode picks the rows shown as special items (see
	 * getItemViewType); listener hears the row the payer taps.
	 */
	public PayTypeAdapter(Context context, List items, int mode, OnPayTypeSelectListener listener) {
		this.context = context;
		this.items = items;
		this.mode = mode;
		this.listener = listener;
		// 银行图标按名称查找，水印用同一图标，背景用行的默认背景
		defaultIconId = ResourceLookup.getDrawableId(context, "ipay_icon_bank");
		defaultWatermarkId = defaultIconId;
		defaultBackgroundId = ResourceLookup.getDrawableId(context, "aipay_aibei_item_bg_selector");
		// The three arrays are sized to bankNames, so index i names the same bank in each. Every
		// watermark equals its icon, and every background is the shared row selector.
		iconIds = new int[bankNames.length];
		watermarkIds = new int[bankNames.length];
		backgroundIds = new int[bankNames.length];
		for (int i = 0; i < bankNames.length; i++) {
			iconIds[i] = BankIconResolver.getBankIcon(context, bankNames[i]);
			watermarkIds[i] = iconIds[i];
			backgroundIds[i] = defaultBackgroundId;
		}
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		// Must cover both values that getItemViewType returns (0 and 1), so that ListView keeps a
		// separate recycle pool for each layout.
		return 2;
	}

	/**
	 * 
	 *  0  :  不属于特定选项，就是正常的选项。
	 *  1  :  特定选项：已绑定银行卡的快捷支付项，或由mode决定的首项。
	 */
	
	@Override
	public final int getItemViewType(int position) {
		// The result reads Cashier's bound-card state on every call. Example: in mode 3, position
		// 0 is always special, and position 2 is special only if its PayType is 6 and a card is
		// bound. In mode 2, only positions 0 and 1 can qualify.
		switch (mode) {
		case 0:
		case 4:
			return ((Paytype_Schema)items.get(position)).PayType == 6 && Cashier.instance().isBankCardBind() ? 1 : 0;
		case 1:
			return position == 0 ? 1 : 0;
		case 2:
			return position <= 1 && ((Paytype_Schema)items.get(position)).PayType == 6 && Cashier.instance().isBankCardBind() ? 1 : 0;
		case 3:
			return position == 0 ? 1 
					: (((Paytype_Schema)items.get(position)).PayType == 6 && Cashier.instance().isBankCardBind()? 1 : 0);
		default:
			return 0;
		}
	}

	/**
	 * Shared across calls and reassigned on every getView, so it always refers to the holder of
	 * the row currently being bound.
	 */
	private ViewHolder viewHolder;

	public final View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView;
		// A recycled view arrives only for the same view type, so its tag holder has the fields
		// that this type's branch fills. The type-0 holder leaves cardTypeText, lastNoText and
		// watermarkIcon null, and the type-1 holder leaves attrIcon, recommendIcon and descText
		// null.
		if (view == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case 0:
				view = LayoutInflater.from(context).inflate(
						ResourceLookup.getLayoutId(context,"aipay_pay_type_normal_item_v"), null);
				viewHolder.itemLayout = (RelativeLayout) view
						.findViewById(ResourceLookup.getId(context,"rl_normal_item_aipay"));
				viewHolder.payTypeIcon = (ImageView) view
						.findViewById(ResourceLookup.getId(context,"iv_paytype_icon_aipay"));
				viewHolder.payTypeName = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_paytype_name_aipay"));
				viewHolder.attrIcon = (ImageView) view
						.findViewById(ResourceLookup.getId(context,"iv_paytype_atrr_aipay"));
				viewHolder.recommendIcon = (ImageView) view
						.findViewById(ResourceLookup.getId(context,"iv_recmd_aipay"));
				viewHolder.descText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_illustration_aipay"));
				// 酷币info
				viewHolder.aibeiInfoLayout = (LinearLayout) view
						.findViewById(ResourceLookup.getId(context,"ll_aibei_info_aipay"));
				viewHolder.accountName = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_name_aipay"));
				viewHolder.balanceText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_balance_aipay"));
				viewHolder.balanceUnitText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_blance_unit_aipay"));
				viewHolder.priceText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_price_aipay"));
				viewHolder.priceUnitText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_price_unit_aipay"));
				viewHolder.discountText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_discount_aipay"));
				break;
			case 1:
				view = LayoutInflater.from(context).inflate(
						ResourceLookup.getLayoutId(context,"aipay_pay_type_special_item_v"), null);
				viewHolder.itemLayout = (RelativeLayout) view
						.findViewById(ResourceLookup.getId(context,"rl_special_item_aipay"));
				viewHolder.payTypeIcon = (ImageView) view
						.findViewById(ResourceLookup.getId(context,"iv_paytype_icon_aipay"));
				viewHolder.payTypeName = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_paytype_aipay"));
				viewHolder.cardTypeText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_cardtype_aipay"));
				viewHolder.aibeiInfoLayout = (LinearLayout) view
						.findViewById(ResourceLookup.getId(context,"ll_aibei_info_aipay"));
				viewHolder.accountName = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_name_aipay"));
				viewHolder.balanceText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_balance_aipay"));
				viewHolder.balanceUnitText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_blance_unit_aipay"));
				viewHolder.priceText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_price_aipay"));
				viewHolder.priceUnitText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_price_unit_aipay"));
				viewHolder.lastNoText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_lastno_aipay"));
				viewHolder.discountText = (TextView) view
						.findViewById(ResourceLookup.getId(context,"tv_discount_aipay"));
				
				viewHolder.watermarkIcon = (ImageView) view.findViewById(ResourceLookup.getId(context, "iv_watermark_aipay"));
				
				break;
			default:
				break;

			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (position > items.size())
			return view;
		final Paytype_Schema schema = (Paytype_Schema) items.get(position);
		int paytype = schema.PayType;
		Log.d("schema", "paytype:" + schema.PayType);
		Log.d("schema", "paytypedesc:" + schema.PayTypeDesc);
		switch (type) {
		case 0:
			// Each case sets the visibility of every optional view it touches, because a recycled
			// row keeps whatever the previous row left visible. Case 5 leaves aibeiInfoLayout
			// alone because the coin branch below shows it.
			switch (paytype) {
			case 401:// 支付宝
				viewHolder.aibeiInfoLayout.setVisibility(View.GONE);
				viewHolder.attrIcon.setVisibility(View.VISIBLE);
				viewHolder.recommendIcon.setVisibility(View.GONE);
				viewHolder.payTypeIcon.setImageResource(ResourceLookup.getDrawableId(context, "ipay_icon_alipay"));
				viewHolder.attrIcon.setImageResource(ResourceLookup
						.getDrawableId(context,"ipay_icon_ali_fast")); // 支付宝快速付
				break;
			case 1:
				viewHolder.aibeiInfoLayout.setVisibility(View.GONE);
				viewHolder.attrIcon.setVisibility(View.GONE);
				viewHolder.recommendIcon.setVisibility(View.GONE);
				viewHolder.payTypeIcon.setImageResource(ResourceLookup.getDrawableId(context, "ipay_icon_cellphone"));
				break;
			case 2:
				viewHolder.aibeiInfoLayout.setVisibility(View.GONE);
				viewHolder.attrIcon.setVisibility(View.GONE);
				viewHolder.recommendIcon.setVisibility(View.GONE);
				viewHolder.payTypeIcon.setImageResource(ResourceLookup.getDrawableId(context, "ipay_icon_dianka"));
				break;
			case 4:
				viewHolder.aibeiInfoLayout.setVisibility(View.GONE);
				viewHolder.attrIcon.setVisibility(View.GONE);
				viewHolder.recommendIcon.setVisibility(View.GONE);
				viewHolder.payTypeIcon.setImageResource(ResourceLookup.getDrawableId(context, "ipay_icon_bank"));
				break;
			case 5:
				viewHolder.attrIcon.setVisibility(View.GONE);
				viewHolder.recommendIcon.setVisibility(View.GONE);
				viewHolder.descText.setVisibility(View.GONE);
				viewHolder.payTypeIcon.setImageResource(ResourceLookup.getDrawableId(context, "ipay_icon_aibei"));
				break;
			case 6:
				viewHolder.aibeiInfoLayout.setVisibility(View.GONE);
				viewHolder.attrIcon.setVisibility(View.GONE);
				viewHolder.recommendIcon.setVisibility(View.VISIBLE);
				viewHolder.payTypeIcon.setImageResource(ResourceLookup.getDrawableId(context, "ipay_icon_bank"));
				break;
			case 402:
				viewHolder.aibeiInfoLayout.setVisibility(View.GONE);
				viewHolder.attrIcon.setVisibility(View.GONE);
				viewHolder.recommendIcon.setVisibility(View.GONE);
				viewHolder.payTypeIcon.setImageResource(ResourceLookup.getDrawableId(context, "ipay_icon_tenxun"));
				break;
			default:
				break;
			}
			// 描述信息
			if (5 != paytype) {
				viewHolder.descText.setVisibility(View.VISIBLE);
				viewHolder.descText.setText(Paytype_Schema.mPayInfoMap
						.get(paytype));
			} else {
				viewHolder.descText.setVisibility(View.GONE);
			}
			break;
		case 1:
			// Only types 5 and 6 are styled here. Any other type that lands in the special layout
			// through mode 1 or 3 gets only the name and discount set below.
			switch (paytype) {
			case 5:
				// 酷币信息
				viewHolder.cardTypeText.setVisibility(View.GONE);
				viewHolder.itemLayout.setBackgroundResource(ResourceLookup
						.getDrawableId(context,"aipay_aibei_item_bg_selector"));
				viewHolder.payTypeIcon
						.setImageResource(ResourceLookup.getDrawableId(context,
								"ipay_icon_spcial_aibei"));
				viewHolder.lastNoText.setVisibility(View.GONE);
				break;
			case 6:
				viewHolder.aibeiInfoLayout.setVisibility(View.GONE);
				viewHolder.lastNoText.setVisibility(View.VISIBLE);
				viewHolder.cardTypeText.setVisibility(View.VISIBLE);
				// The bound card is fetched from Cashier by the row's fastPayIndex for each field,
				// so the row reflects Cashier's state at bind time.
				viewHolder.payTypeName.setText(Cashier.instance()
						.getCurCardBind(schema.fastPayIndex).bankname);
				viewHolder.cardTypeText.setText(Cashier.instance()
						.getCurCardBind(schema.fastPayIndex).cardtype);
				viewHolder.lastNoText.setText("**** **** **** "
						+ Cashier.instance().getCurCardBind(schema.fastPayIndex).lastno);

				int index = findBankIndex(Cashier.instance().getCurCardBind(schema.fastPayIndex).bankname);
				
				Log.d("index", "fastpay icon index:"+index);
				
				// -1 means the bank name was empty or not listed, so the default resources are
				// used.
				if(index == -1){
					viewHolder.itemLayout.setBackgroundResource(defaultBackgroundId);
					viewHolder.watermarkIcon.setBackgroundResource(defaultWatermarkId);
					viewHolder.payTypeIcon.setImageResource(defaultIconId);
				}else{
					viewHolder.itemLayout.setBackgroundResource(backgroundIds[index]);
					viewHolder.watermarkIcon.setBackgroundResource(watermarkIds[index]);
					viewHolder.payTypeIcon.setImageResource(iconIds[index]);
				}
				
				break;
			}
		}
		// A special row of type 6 already shows the bank name as its title, so the schema
		// description must not overwrite it.
		if (!(6 == paytype
				&& type == 1)) {
			viewHolder.payTypeName.setText(schema.PayTypeDesc);
		}
		// 酷币类型
		if (5 == paytype) {
			viewHolder.aibeiInfoLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(Cashier.instance().getLoginName())) {
				viewHolder.accountName.setVisibility(View.GONE);
			} else {
				viewHolder.accountName.setVisibility(View.VISIBLE);
				String loginName = Cashier.instance().getLoginName();
				// 处理用户名
				String dealStr = TextUtils.isEmpty(loginName) ? ""
						: loginName.length() < 11 ? loginName : loginName
								.substring(0, 4) + "***"
								+ loginName.substring(loginName.length() - 6);
				viewHolder.accountName.setText(dealStr);
			}
			// Amounts are divided by 10 with BigDecimal. The division always terminates, so no
			// rounding mode is needed. Example: a balance of 125 shows as "12.5".
			viewHolder.balanceText.setText((new BigDecimal(Cashier.instance()
					.getBalance()).divide(new BigDecimal(10))).toString());
			viewHolder.priceText.setText((new BigDecimal(Cashier.instance()
					.getFinalPay(schema)).divide(new BigDecimal(10)))
					.toString());
			viewHolder.balanceUnitText.setText("币");
			viewHolder.priceUnitText.setText("币");
			// Overrides the schema description that was set just above, but only for the special
			// coin row.
			if(type == 1)
				viewHolder.payTypeName.setText("酷币支付");
		} else {
			viewHolder.accountName.setVisibility(View.GONE);
		}
		//折扣显示
		if(schema.Discount > 0 && schema.Discount < 100 ){
			viewHolder.discountText.setVisibility(View.VISIBLE);
			if(schema.Discount < 10)
				viewHolder.discountText.setText("0."+schema.Discount+"折");
			else if((schema.Discount % 10)==0){				
				viewHolder.discountText.setText((schema.Discount/10)+"折");
			}
			else
				viewHolder.discountText.setText((schema.Discount)+"折");
		}else{
			viewHolder.discountText.setVisibility(View.GONE);
		}
		// 选项点击监听
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					Cashier.instance().notifyPayTypeSelChanged(schema);
					Log.d("fastPayIndex", "fastPayIndex:"+schema.fastPayIndex);
					listener.onPayTypeSelected(schema);
				}
			}
		});
		return view;

	}

    
    /**
     * Returns the position of an exact name match in bankNames, or -1 for a null, empty or
     * unlisted name.
     */
    private static int findBankIndex(String bankname){
    	if(!TextUtils.isEmpty(bankname)){
    		for(int i =0;i<bankNames.length;i++){
    			if(bankname.equals(bankNames[i]))
    				return i;
    		}
    	}
    	return -1;
    }

	/**
	 * Called after Cashier has been told of the change, with the schema of the tapped row.
	 */
	public static interface OnPayTypeSelectListener {

		public void onPayTypeSelected(Paytype_Schema schema);

	}

	/**
	 * Which fields are filled depends on the layout type that created the holder; the others stay
	 * null.
	 */
	public static final class ViewHolder {

		/**
		 * 充值方式文本信息。
		 */
		public TextView payTypeName;
		public ImageView attrIcon, recommendIcon,watermarkIcon;
		public ImageView payTypeIcon;

		/**
		 * 充值方式描述、卡类型与卡号尾号。
		 */
		public TextView descText, cardTypeText, lastNoText;

		public RelativeLayout itemLayout;

		/* aibei */
		public TextView accountName, balanceText, balanceUnitText, priceText,
				priceUnitText,discountText;
		public LinearLayout aibeiInfoLayout;

	}
}
