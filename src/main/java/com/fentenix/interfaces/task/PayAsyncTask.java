/*
 * Runs a payment as an AbstractAsyncTask: before it runs, the PayhubCallback gets onPrePay, and
 * the background step hands a null result straight back through the task's callback.
 */
package com.fentenix.interfaces.task;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayhubCallback;

public class PayAsyncTask extends AbstractAsyncTask {

	private PayhubCallback callback;
	private PayInfoBean payInfoBean;

	public PayAsyncTask(PayhubCallback payhubCallback, PayInfoBean payInfoBean) {
		callback = payhubCallback;
		this.payInfoBean = payInfoBean;
	}

	@Override
	protected final void runInBackground(
			com.fentenix.interfaces.AbstractAsyncTask.Callback cb) {
		cb.onCallback(null);
	}

	@Override
	protected final void onBackground() {
	}

	@Override
	protected final void onPreExecute() {
		// The base setup runs first, and onPrePay is skipped when no callback was given.
		super.onPreExecute();
		if (callback != null) {
			callback.onPrePay();
		}
	}
}
