/*
 * Starts a card payment for one order. It saves the order in the static currentOrder and registers
 * a Handler in GamePayApplication that turns each OrderMsgResponse message into a PayCallback
 * call. If the discount yields a positive fee, it asks the user to confirm the total before
 * opening GamepayActivity. GamepayActivity reads both the order and that Handler, so startPay must
 * run before the activity is launched.
 */
package com.fentenix.pay.channel.gamepay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AppLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class GamePayHandler implements PayChannelInterface {

	private static final String TAG = GamePayHandler.class.getSimpleName();

	public static final String INTENT_KEY = TAG;
	public static final String INTENT_KEY_RESULT = TAG;
	public static final int REQUEST_CODE = 1000;

	private Activity activity;

	private PayCallback callback;

	/**
	 * Static so that GamepayActivity can read it; each startPay call overwrites it, and the
	 * Handler's onQueryPrev branch also reads it.
	 */
	protected static OrderBean currentOrder;

	public GamePayHandler() {

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void startPay(OrderBean order, PayCallback callback,
			final Activity activity) {
		AppLog.debug("----------- game  pay  start ----");
		AppLog.debug(order.toString());

		this.activity = activity;
		this.callback = callback;
		currentOrder = order;

		// 将handler保存到全局Application类中
		GamePayApplication.getInstance().setHandler(new Handler() {

			@Override
			public final void handleMessage(Message msg) {
				// The cast and logging run before msg.what is checked, so every message sent here,
				// progress ones included, must carry an OrderMsgResponse in obj.
				OrderMsgResponse response = (OrderMsgResponse) msg.obj;

				AppLog.debug("-----------:" + response.RetCode);
				AppLog.debug("-----------:" + response.getErrorMsg());
				if (msg.what == Nocard_pay.MSG_PROGRESS) {
					GamePayHandler.this.callback.update(0);
				} else {
					// Codes are checked in this order: 0 is success, then PAY_CANCEL, then
					// 6110/6111, then 9876, and anything else is a generic failure.
					if (response.RetCode == 0) {
						GamePayHandler.this.callback.onPaySuccess(response.OrderID, response.view_Schema);

					} else {
						// 如果没有支付成功
						if (response.RetCode == PayRetCode.PAY_CANCEL) {// -101代表输入卡信息时取消

							GamePayHandler.this.callback.onPayCancel(PayRetCode.PAY_CANCEL);
						} else {
							if (response.getRetCode() == 6110 || response.getRetCode() == 6111) {// 6110：需要查询上一笔订单
								// Both 6110 and 6111 pass the reply's order id, the current
								// order's pay channel, the code and the message on to onQueryPrev.
								GamePayHandler.this.callback.onQueryPrev(response.getOrderID(),
										currentOrder.getPayChannel(),
										response.getRetCode(), response.getErrorMsg());
							} else {
								if (response.getRetCode() == 9876) {
									// For 9876 the order id is sent as an empty string, using the
									// shorter onOrderFail overload without pay info or view
									// schema.
									GamePayHandler.this.callback.onOrderFail("", response.RetCode,
											response.ErrorMsg);
								} else {
									String orderId = "";
									// TextUtils.isEmpty also covers null, so this branch passes an
									// empty string rather than null.
									if (!TextUtils.isEmpty(response.getOrderID())) {
										orderId = response.getOrderID();
									}
									// 输入卡信息支付失败\需要支付SDK界面显示失败结果
									GamePayHandler.this.callback.onOrderFail(orderId,
											response.getRetCode(), response.getErrorMsg(),
											response.getPayInfo(), response.view_Schema);
								}
							}
						}
					}
				}

				super.handleMessage(msg);
			}
		});

		// Plain float division in fen, so 1050 shows as 10.5, unlike the fee below, which is
		// formatted with two decimals.
		String price = "您共需要支付" + ((float) order.getFinalPayPrice()) / 100
				+ "元";

		DecimalFormat df = new DecimalFormat("0.00");
		// Direct charges and a discount of exactly 100 need no fee and skip straight to the
		// activity.
		if (!order.isCharge() && order.getDiscount() != 100) {// 不是直充情况下
			// A discount of zero or below skips the fee math, which also avoids dividing by zero.
			if (order.getDiscount() > 0) {
				// Recovers the pre-fee price: with price 1050 and discount 105, 1050/105 = 10.00
				// (two decimals, rounded down), times 100 gives 1000.
				int finalPrice = new BigDecimal(currentOrder.getFinalPayPrice())
						.divide(new BigDecimal(currentOrder.getDiscount()), 2,
								BigDecimal.ROUND_DOWN).multiply(new BigDecimal(100)).intValue();
				// Fee is the base times (discount-100)/100: 1000 × 0.05 = 50 fen, shown as "0.50".
				int poundage = new BigDecimal(finalPrice).multiply(
						new BigDecimal(currentOrder.getDiscount() - 100)
								.divide(new BigDecimal(100))).intValue();
				// A discount below 100 gives a negative fee, and a small fee can round to 0; both
				// skip the dialog.
				if (poundage > 0) {
					price = (price + "，其中"
							+ df.format(((float) poundage) / 100) + "元为手续费");

					// Not cancelable, so only the two buttons close it. Confirm opens the activity
					// without calling onOrderSuccess, and cancel reports PAY_CANCEL.
					new CommonDialog.Builder(activity)
							.setTitle(currentOrder.getPayChannel().PayTypeDesc
									+ "支付")
							.setCancelable(false)
							.setMessage(price)
							.setPositiveButton("支  付",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											dialog.cancel();
											startGamepayActivity();
										}
									})
							.setNegativeButton("取  消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											dialog.cancel();
											GamePayHandler.this.callback.onPayCancel(PayRetCode.PAY_CANCEL);
										}
									}).show();

				} else {
					callback.onOrderSuccess();
					startGamepayActivity();
				}
			} else {
				callback.onOrderSuccess();
				startGamepayActivity();
			}
		} else {
			callback.onOrderSuccess();
			startGamepayActivity();
		}
	}

	/**
	 * Passes no extras; the activity takes the order from currentOrder and the Handler from
	 * GamePayApplication, and uses the activity saved by startPay.
	 */
	private void startGamepayActivity() {
		Intent intent = new Intent();
		intent.setClass(activity, GamepayActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void startComboPay(OrderBean order, PayCallback callback,
			Activity activity) {
		// Combined pay uses the same single order flow.
		startPay(order, callback, activity);
	}
}
