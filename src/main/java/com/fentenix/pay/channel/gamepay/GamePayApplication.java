package com.fentenix.pay.channel.gamepay;

import android.os.Handler;

/**
 * Process-wide holder of the Handler through which the card screen reports to GamePayHandler.
 */
public class GamePayApplication {

	private static final GamePayApplication INSTANCE = new GamePayApplication();

	/**
	 * volatile so a handler set on one thread is seen on another. It is null until setHandler.
	 */
	private volatile Handler handler;

	private GamePayApplication() {
	}

	public static GamePayApplication getInstance() {
		return INSTANCE;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}
}
