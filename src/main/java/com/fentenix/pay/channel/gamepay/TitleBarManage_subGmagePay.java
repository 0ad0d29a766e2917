/*
 * Looks up the title-bar views by resource name through ResourceLookup, then lets callers set the
 * title texts and the two icons.
 */
package com.fentenix.pay.channel.gamepay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

public class TitleBarManage_subGmagePay {

	private TextView masterTitleView;


	// 副标题
	private TextView subTitleView;
	// 左边图标
	private ImageView leftImageView;

	// 右边图标
	private ImageView rightImageView;

	private RelativeLayout backLayout;


	/**
	 * The given view must contain all five ids; the back layout is used at once for its listener,
	 * so the constructor fails if that one is missing.
	 */
	public TitleBarManage_subGmagePay(Context context, View view) {
		this.masterTitleView = (TextView) view
				.findViewById(ResourceLookup.getId(context, "tv_left_title_master"));

		this.subTitleView = (TextView) view
				.findViewById(ResourceLookup.getId(context, "tv_left_title_sub"));

		this.leftImageView = (ImageView) view
				.findViewById(ResourceLookup.getId(context, "iv_left_button_back"));

		this.rightImageView = (ImageView) view
				.findViewById(ResourceLookup.getId(context, "iv_right_button_aipay"));

		this.backLayout = (RelativeLayout) view
				.findViewById(ResourceLookup.getId(context, "title_bar_layout_back"));
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
	}

	/**
	 * 设置主标题文字(资源文件)
	 * 
	 * @param masterTitle
	 */
	public void setMasterTitle(int masterTitle) {
		// The int overload follows TextView.setText(int), so the value must be a string resource
		// id, not a number to display.
		masterTitleView.setText(masterTitle);
	}

	/**
	 * 设置主标题文字(字符串)
	 * 
	 * @param masterTitle
	 */
	public void setMasterTitle(String masterTitle) {
		masterTitleView.setText(masterTitle);
	}

	/**
	 * 设置副标题
	 * 
	 * @param subTitle
	 */
	public void setSubTitle(int subTitle) {
		// The subtitle takes only a string resource id; there is no String overload.
		subTitleView.setText(subTitle);
	}

	/**
	 * 设置左边图片
	 * 
	 * @param resources
	 * @param visibility
	 */
	public void setLeftImageView(int resources, int visibility) {
		// Visibility is applied first, and the background changes only when VISIBLE, so hiding the
		// icon keeps its previous image.
		leftImageView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			leftImageView.setBackgroundResource(resources);

		}
	}

	/**
	 * 设置右边图片
	 * 
	 * @param resources
	 * @param visibility
	 */
	public void setRightImageView(int resources, int visibility) {
		// Follows the same rule as setLeftImageView: the image is only replaced when the icon is
		// made visible.
		rightImageView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			rightImageView.setBackgroundResource(resources);
		}
	}

}
