package com.fentenix.openid.channel.ipay.bean;

/**
 * What CollectView shows: the title, the input hint and an optional tip under the input.
 */
public class CollectParam {

	private final String title;
	private final String hint;
	private final boolean showTip;
	private final String tipHint;

	public CollectParam(String title, String hint, boolean showTip, String tipHint) {
		this.title = title;
		this.hint = hint;
		// tipHint is the text for the tip that showTip switches on.
		this.showTip = showTip;
		this.tipHint = tipHint;
	}

	public String getTitle() {
		return title;
	}

	public String getHint() {
		return hint;
	}

	public boolean isShowTip() {
		return showTip;
	}

	public String getTipHint() {
		return tipHint;
	}
}
