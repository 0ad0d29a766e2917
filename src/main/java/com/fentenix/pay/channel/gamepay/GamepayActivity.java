/*
 * Shows the payment view for the order that GamePayHandler stored statically, wiring it to the
 * Handler saved in GamePayApplication. Pressing back logs a cancel event and posts a PAY_CANCEL
 * response to that Handler, so GamePayHandler reports the cancel.
 */
package com.fentenix.pay.channel.gamepay;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.utils.AppLog;
import com.fentenix.utils.EventLog;
import com.fentenix.utils.cache.CacheUtil;

public class GamepayActivity extends BaseActivity{
	
	private final String TAG = GamepayActivity.class.getSimpleName();
	
	private OrderBean order;
	
	private Nocard_pay payView;
	
	private boolean portrait = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		order = GamePayHandler.currentOrder;
		if(order == null){
			finish();
		}
		// Only an exact landscape request counts as landscape; any other requested orientation
		// builds the portrait layout.
		if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == getRequestedOrientation()) {// 0代表横屏
			portrait = false;
		} else {// 1代表竖屏
			portrait = true;
		}
		payView = new Nocard_pay(this, order, GamePayApplication.getInstance()
				.getHandler(), portrait);
		setContentView(payView);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// 统计取消事件
		if (order.getPayChannel().PayType == 1) {
			// PayType 1 logs the mobile-card cancel keys; every other type logs the game-card
			// keys.
			CacheUtil.record("click_cancel_mobilecard");
			EventLog.onEvent("cashier_cancel_mobilecardspay", null);
		} else {
			CacheUtil.record("click_cancel_gamecard");
			EventLog.onEvent("cashier_cancel_gamecardspay", null);

		}
		// Only RetCode is set, so the Handler reaches its PAY_CANCEL branch and reports a cancel.
		OrderMsgResponse response = new OrderMsgResponse();
		response.setRetCode(PayRetCode.PAY_CANCEL);
		Message cancelMessage = new Message();
		cancelMessage.obj = response;
		GamePayApplication.getInstance().getHandler()
				.sendMessage(cancelMessage);
	}
	
	@Override
	protected void onDestroy() {
		AppLog.debug("onDestroy");
		super.onDestroy();
	}

}
