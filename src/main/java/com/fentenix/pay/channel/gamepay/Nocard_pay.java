package com.fentenix.pay.channel.gamepay;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.MobileCardConfig;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Card entry for game card (PayType 2) and mobile card (PayType 1) pay: the payer picks the card
 * kind and value, types the card number and password, and the order goes to the server with them
 * in PayInfo. Every outcome is posted to the handler GamePayHandler keeps in GamePayApplication
 * (what 10000 = progress; otherwise obj.RetCode decides), and then the screen closes.
 */
public class Nocard_pay extends LinearLayout {

	private static final String TAG = Nocard_pay.class.getSimpleName();

	/** Message what GamePayHandler reads as a progress update. */
	static final int MSG_PROGRESS = 10000;
	/** Message what of a result (anything but MSG_PROGRESS). */
	static final int MSG_RESULT = 0;
	/** Local failure: the pay info could not be built. */
	static final int RETCODE_LOCAL_FAIL = 9876;

	private final BaseActivity activity;
	private final OrderBean order;
	private final Handler handler;

	private RadioGroup cardTypeGroup;
	private RadioGroup cardValueGroup;
	private EditText cardNoEdit;
	private EditText cardPwdEdit;
	private TextView errorView;
	private Button payButton;
	private IPayLoadingDialog loadingDialog;

	private MobileCardConfig.Card selectedCard;
	/** Selected card value in fen; 0 when none fits. */
	private int selectedValue;
	private boolean ordering;

	public Nocard_pay(BaseActivity activity, OrderBean order, Handler handler, boolean portrait) {
		super(activity);
		this.activity = activity;
		this.order = order;
		this.handler = handler;
		setOrientation(VERTICAL);
		// No order: GamepayActivity is already finishing, so there is nothing to show.
		if (order == null) {
			return;
		}
		// Inflated into this view, so the findViewById calls below search these children.
		LayoutInflater.from(activity).inflate(
				ResourceLookup.getLayout(activity, "ipay_ui_gamepay_nocard_layout"), this);
		initTitleBar();

		cardTypeGroup = (RadioGroup) findViewById(id("rg_gamepay_card_type"));
		cardValueGroup = (RadioGroup) findViewById(id("rg_gamepay_card_value"));
		cardNoEdit = (EditText) findViewById(id("et_gamepay_card_no"));
		cardPwdEdit = (EditText) findViewById(id("et_gamepay_card_pwd"));
		errorView = (TextView) findViewById(id("tv_gamepay_error"));
		payButton = (Button) findViewById(id("btn_gamepay_pay"));

		if (!portrait) {
			// Landscape: card number and password side by side.
			LinearLayout inputs = (LinearLayout) findViewById(id("ll_gamepay_inputs"));
			inputs.setOrientation(HORIZONTAL);
			// Width 0 with weight 1 on both inputs splits the row evenly.
			cardNoEdit.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			cardPwdEdit.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}

		long price = order.getFinalPayPrice();
		TextView priceView = (TextView) findViewById(id("tv_gamepay_price"));
		// A price of 0 or less means a charge by card value; pay() then takes the selected value
		// as the price.
		priceView.setText(price > 0 ? "支付金额：" + StringUtils.formatAmount(price, "元") : "按所选卡面额充值");

		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		initCards();
	}

	private int id(String name) {
		return ResourceLookup.getId(activity, name);
	}

	private void initTitleBar() {
		TitleBarManage_subGmagePay titleBar = new TitleBarManage_subGmagePay(activity, this);
		// The server's pay type text wins. Without it the title follows the card kind.
		String title = order.getPayChannel() != null ? order.getPayChannel().PayTypeDesc : null;
		if (TextUtils.isEmpty(title)) {
			title = isMobileCard() ? "手机充值卡" : "游戏点卡";
		}
		titleBar.setMasterTitle(title);
		titleBar.setRightImageView(0, View.GONE);
		// Back in the title bar leaves like the back key (GamepayActivity reports the cancel).
		findViewById(id("title_bar_layout_back")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while an order is in flight, so the payer cannot leave before its result
				// is posted.
				if (!ordering) {
					activity.onBackPressed();
				}
			}
		});
	}

	private boolean isMobileCard() {
		// PayType 1 is the mobile card; anything else, or no channel, counts as game card.
		return order.getPayChannel() != null && order.getPayChannel().PayType == 1;
	}

	/** One radio button per card kind of the order's card config; the first one is selected. */
	private void initCards() {
		MobileCardConfig config = order.getConfigInfo();
		List<MobileCardConfig.Card> cards = config != null ? config.getAllCardList() : null;
		// Nothing to pick: the value group stays empty and pay stays disabled.
		if (cards == null || cards.isEmpty()) {
			showError("暂无可用的卡类型，请使用其他方式支付");
			payButton.setEnabled(false);
			return;
		}
		// The listeners are set before the buttons are added, so check(firstId) below already runs
		// selectCard and fills the values.
		cardTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View button = group.findViewById(checkedId);
				if (button != null) {
					selectCard((MobileCardConfig.Card) button.getTag());
				}
			}
		});
		cardValueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View button = group.findViewById(checkedId);
				// The tag is the Integer value set in selectCard. clearCheck calls this with -1,
				// so the button is null and the value resets to 0.
				selectedValue = button != null ? (Integer) button.getTag() : 0;
			}
		});
		int firstId = View.NO_ID;
		for (MobileCardConfig.Card card : cards) {
			RadioButton button = newRadioButton(card.Name, card);
			cardTypeGroup.addView(button);
			if (firstId == View.NO_ID) {
				firstId = button.getId();
			}
		}
		// Fires the type listener, which calls selectCard for the first card.
		cardTypeGroup.check(firstId);
	}

	/**
	 * Shows the values of the card kind; a value below the order's price cannot pay it and is
	 * disabled. The smallest value that fits is selected.
	 */
	private void selectCard(MobileCardConfig.Card card) {
		selectedCard = card;
		selectedValue = 0;
		// Cleared before the views go, so the value listener sees no selection and leaves
		// selectedValue 0.
		cardValueGroup.clearCheck();
		cardValueGroup.removeAllViews();
		long price = order.getFinalPayPrice();
		int fitId = View.NO_ID;
		// Starts at MAX_VALUE so the first fitting value always wins. For example, price 1500 with
		// values 1000, 3000 and 2000: 1000 is disabled and 2000 is selected.
		int fitValue = Integer.MAX_VALUE;
		if (card.Values != null) {
			for (int value : card.Values) {
				RadioButton button = newRadioButton(StringUtils.formatAmount(value, "元"), value);
				// With no price (a charge) every value fits, and the smallest is selected.
				boolean fits = price <= 0 || value >= price;
				button.setEnabled(fits);
				cardValueGroup.addView(button);
				if (fits && value < fitValue) {
					fitValue = value;
					fitId = button.getId();
				}
			}
		}
		// When no value fits, nothing is checked, selectedValue stays 0, and pay() refuses.
		if (fitId != View.NO_ID) {
			cardValueGroup.check(fitId);
		}
	}

	private RadioButton newRadioButton(String text, Object tag) {
		RadioButton button = new RadioButton(activity);
		// Each button needs a unique id, or the RadioGroup cannot track which one is checked.
		// generateViewId needs API 17.
		button.setId(View.generateViewId());
		button.setText(text);
		button.setTag(tag);
		return button;
	}

	/** Builds the PayInfo JSON on the order and places the order with the server. */
	private void pay() {
		// A second tap while an order is in flight is dropped; the button is also disabled.
		if (ordering) {
			return;
		}
		hideError();
		// selectedValue is 0 when nothing fits or nothing is selected.
		if (selectedCard == null || selectedValue <= 0) {
			showError("请选择卡类型和面额");
			return;
		}
		try {
			JSONObject payInfo = new JSONObject();
			payInfo.put("CardType", selectedCard.Id);
			payInfo.put("CardValue", selectedValue);
			payInfo.put("CardNo", cardNoEdit.getText().toString().trim());
			payInfo.put("CardPwd", cardPwdEdit.getText().toString().trim());
			// PayInfo and, below, the price go onto the same order passed to OnOrder, so both must
			// be set before the request.
			order.setPayInfo(payInfo.toString());
			// A charge from the charge screen has no amount of its own: it charges the card value.
			if (order.getFinalPayPrice() <= 0) {
				// For example, a charge with price 0 and a 5000 fen card becomes an order for 5000
				// fen.
				order.setFinalPayPrice(selectedValue);
			}
		} catch (JSONException e) {
			AppLog.error("card pay info: " + e.getMessage());
			// A local failure reaches GamePayHandler through the same result path as a server
			// reply, with RetCode 9876.
			OrderMsgResponse fail = new OrderMsgResponse();
			fail.setRetCode(RETCODE_LOCAL_FAIL);
			fail.ErrorMsg = "支付信息错误，请重试";
			finishWith(fail);
			return;
		}
		activity.closedSoftKeyBoard();
		// Set before the request, so taps and back presses are ignored until onOrderResult.
		ordering = true;
		payButton.setEnabled(false);
		loadingDialog = new IPayLoadingDialog(activity);
		loadingDialog.setMessage("正在提交，请稍候…");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		// Progress goes out before the request. Its obj is an empty OrderMsgResponse, never null.
		post(MSG_PROGRESS, new OrderMsgResponse());

		new OnOrder().requestOrder(activity, order, new AbstractAsyncTask.Callback() {
			@Override
			public void onCallback(Object resp) {
				onOrderResult((OrderMsgResponse) resp);
			}
		});
	}

	private void onOrderResult(OrderMsgResponse resp) {
		// Reset and dismissed first, even when finishing, so the dialog does not outlive the
		// activity.
		ordering = false;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// A finishing activity gets no toast and no result message.
		if (activity.isFinishing()) {
			return;
		}
		int code = resp.getRetCode();
		AppLog.debug(TAG + " order RetCode " + code + " " + resp.getErrorMsg());
		// A refusal is shown to the payer here; a pending previous order (6110-6112) is handled
		// by the cashier's own dialogs.
		if (code != 0 && code != 6110 && code != 6111 && code != 6112) {
			String msg = TextUtils.isEmpty(resp.getErrorMsg()) ? "支付失败" : resp.getErrorMsg();
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
		finishWith(resp);
	}

	/** Reports the outcome to GamePayHandler and closes the card screen. */
	private void finishWith(OrderMsgResponse resp) {
		// Posted before finish, so the handler always hears the outcome of a screen that closes
		// here.
		post(MSG_RESULT, resp);
		activity.finish();
	}

	private void post(int what, OrderMsgResponse resp) {
		// Without a handler the outcome is dropped, but the screen still closes.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, resp));
		}
	}

	private void showError(String msg) {
		errorView.setText(msg);
		errorView.setVisibility(View.VISIBLE);
	}

	private void hideError() {
		errorView.setText("");
		errorView.setVisibility(View.GONE);
	}
}
