/*
 * Wraps the title bar views found inside a parent view by resource name. Callers set the two
 * titles from string resources and show or hide the left and right icons.
 */
package com.fentenix.openid.channel.ipay.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

public class TitleBarManageOpenID {
	private TextView masterTitleView;
	private  TextView subTitleView;
	private  ImageView  leftImageView;
	private  ImageView rightImageView;
	private  RelativeLayout titleBarLayout;
	
	
	
	public TitleBarManageOpenID(Context context  ,  View   parentView) {
		masterTitleView= (TextView)  parentView.findViewById(ResourceLookup.getId(context, "tv_left_title_master"));
		subTitleView=(TextView)  parentView.findViewById(ResourceLookup.getId(context, "tv_left_title_sub"));
		leftImageView=(ImageView)  parentView.findViewById(ResourceLookup.getId(context, "iv_left_button_back"));
		rightImageView=(ImageView)  parentView.findViewById(ResourceLookup.getId(context, "iv_right_button_aipay"));
		titleBarLayout=(RelativeLayout)  parentView.findViewById(ResourceLookup.getId(context, "title_bar_layout_back"));
		// An empty listener still makes the layout clickable, so taps on the bar are consumed
		// instead of reaching views beneath it.
		titleBarLayout.  setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	
	/**
	 * Takes a string resource id, not text, and setSubTitle does the same.
	 */
	public void setMasterTitle(int  strResId){
		masterTitleView.setText(strResId);
	}
	
	public void  setSubTitle(int  strResId){
		subTitleView.setText(strResId);
	}
	
	/**
	 * Visibility is applied first; the drawable is set only for VISIBLE, so hiding the icon keeps
	 * its previous background.
	 */
	public void setLeftImageView( int   drawbleResId ,  int  visibility){
		leftImageView.setVisibility(visibility);
		if(visibility==View.VISIBLE){
			leftImageView.setBackgroundResource(drawbleResId);
		}
	}
	
	public void setRightImageView( int   drawbleResId ,  int  visibility){
		rightImageView.setVisibility(visibility);
		if(visibility==View.VISIBLE){
			rightImageView.setBackgroundResource(drawbleResId);
		}
	}
	
	
	
}
