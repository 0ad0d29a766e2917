/*
 * Builds the list of recharge methods for the charge screen and routes a tapped method to its next
 * step. An adapter draws each Paytype_Schema from payTypes with an icon chosen by pay-type code
 * and an optional note from the cached show map. The rows sit in a ListView subclass that measures
 * to its full height. A tap logs an event by code, then either starts a card charge through the
 * SDK or opens SelectAmountActivity with the chosen schema.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.Context;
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
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.SelectAmountActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.EventLog;

import java.util.List;
import java.util.Map;

public class ChargeTypeListView implements AdapterView.OnItemClickListener {
	/**
	 * Paytype_Schema objects indexed by row position in both getView and onItemClick, so list
	 * order is screen order.
	 */
	List payTypes;
	/**
	 * Notes keyed by pay-type code as text, read once from ViewInfoCache at construction. It may
	 * be null, which getView treats as having no notes.
	 */
	Map showMap;
	int selectedPosition = 0;
	private Context context;

	public ChargeTypeListView(final Context context, List payTypes) {
		this.context = context;
		this.payTypes = payTypes;
		this.showMap = ViewInfoCache.getInstance().getAllShows();
	}

	public LinearLayout initLayout() {
		LinearLayout mainContainer = new LinearLayout(context);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		MyListView listView = new MyListView(context, null);
		listView.setDividerHeight(0);
		listView.setAdapter(new PayTypeListAdapter(context));
		listView.setOnItemClickListener(this);
		mainContainer.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return mainContainer;
	}


	public List getListBeans() {
		return payTypes;
	}

	final class ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView discountText;
		TextView msgText;
	}

	public class MyListView extends ListView {

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30 size bits of a
			// MeasureSpec. With AT_MOST, the list measures every row and reports its full height
			// instead of being capped by the parent.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	public class MyGridView extends GridView {

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Same full-height measuring as MyListView, applied to a grid.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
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
			return payTypes.size();
		}

		/**
		 * Returns null and 0 rather than data; rows are read straight from payTypes by position
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Its child views are cached
			// in a ViewHolder stored as the tag, so recycled rows skip the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(ResourceLookup.getLayout(context, "ipay_ui_pay_type_item"), parent, false);
				holder.icon = (ImageView) convertView.findViewById(ResourceLookup.getId(context, "iv_pay_type_icon"));
				holder.nameText = (TextView) convertView.findViewById(ResourceLookup.getId(context, "tv_pay_type_name"));
				holder.discountText = (TextView) convertView.findViewById(ResourceLookup.getId(context, "tv_pay_type_discount"));
				holder.msgText = (TextView) convertView.findViewById(ResourceLookup.getId(context, "tv_pay_type_msg"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Paytype_Schema schema = (Paytype_Schema) payTypes.get(position);
			holder.icon.setBackgroundResource(getIconRes(ChargeTypeListView.this, schema.PayType));
			holder.nameText.setText(schema.PayTypeDesc);
			// Set on every bind, so recycled rows also keep the discount label hidden.
			holder.discountText.setVisibility(View.GONE);
			if (showMap != null) {
				// The note is looked up by the code as text; for example, PayType 403 reads key
				// "403". A null or empty note hides the view, and every branch sets visibility, so
				// a recycled row never keeps an old note.
				String msg = (String) showMap.get(String.valueOf(schema.PayType));
				if (msg == null || "".equals(msg)) {
					holder.msgText.setVisibility(View.GONE);
				} else {
					holder.msgText.setText(msg);
					holder.msgText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.msgText.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Maps a pay-type code to a drawable resolved by name. Several codes share one icon, such as
	 * 401 and 501, and any unlisted code falls back to the default icon. The method is static, so
	 * it takes the list view only to reach its context.
	 */
	static int getIconRes(ChargeTypeListView listview, int type) {
		if (type == 401 || type == 501) {// 支付宝
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_alipay");
		} else if (type == 502 || type == 402) {// 财付通
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_tenpay");
		} else if (type == 2) {// 游戏点卡
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_gamecard");
		} else if (type == 1) {// 手机充值卡
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_phonecard");
		} else if (type == 6) {// 快付通
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_fastpay");
		} else if (type == 4) {// 银联
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_unionpay");
		} else if (type == 5) {// 爱贝币
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_aibeibi");
		} else if (type == 30 || type == 32 || type == 31) {// 话费
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_phonebalance");
        } else if (type == 403) {// 微信
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_paytype_weixin");
		} else {
			return ResourceLookup.getDrawable(listview.context, "ipay_icon_aibei");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Paytype_Schema type = (Paytype_Schema) payTypes.get(position);
        int type_int = type.PayType;
        // Only the listed codes log a click event. Others, such as 5 or 30 to 32, log nothing but
        // still continue below.
        switch (type_int){
            case 401:
            case 501:
                EventLog.logEvent("recharge_click_alipay", null);
                break;
            case 402:
            case 502:
                EventLog.logEvent("recharge_click_tenpay", null);
                break;
            case 403:
                EventLog.logEvent("recharge_click_wechatpay", null);
                break;
            case 4:
                EventLog.logEvent("recharge_click_cup", null);
                break;
            case 6:
                EventLog.logEvent("recharge_click_ifastpay", null);
                break;
            case 1:
                EventLog.logEvent("recharge_click_moblecardspay", null);
                break;
            case 2:
                EventLog.logEvent("recharge_click_gamecardspay", null);
                break;
        }
        // card payments start the charge directly, the rest pick an amount first
        if (type_int == 2 || type_int == 1) {
            // Passes amount 0L and casts context to ChargeActivity, which holds only when that
            // activity built this list.
            CoolPadPay.mSDKMain.startCharge(CoolPadPay.mSDKMain.buildChargeInfo(type, 0L), (ChargeActivity) context);
        } else {
            Intent intent = new Intent();
            // The chosen schema travels as an extra under SelectAmountActivity.TAG for the next
            // screen to read back.
            intent.putExtra(SelectAmountActivity.TAG, type);
            intent.setClass(context, SelectAmountActivity.class);
            context.startActivity(intent);
        }
    }
}
