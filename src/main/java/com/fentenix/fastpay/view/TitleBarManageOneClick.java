package com.fentenix.fastpay.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

/**
 * Title bar of the fast-pay screens. The given view must hold tv_left_title_master,
 * tv_left_title_sub and iv_right_button_aipay; the screen handles title_bar_layout_back itself.
 */
public class TitleBarManageOneClick {
    private TextView masterTitleView;
    private TextView subTitleView;
    private ImageView rightImageView;

    /**
     * Looks the three views up once; the setters only change them afterwards.
     */
    public TitleBarManageOneClick(Context context, View parentView) {
        masterTitleView = (TextView) parentView.findViewById(ResourceLookup.getId(context, "tv_left_title_master"));
        subTitleView = (TextView) parentView.findViewById(ResourceLookup.getId(context, "tv_left_title_sub"));
        rightImageView = (ImageView) parentView.findViewById(ResourceLookup.getId(context, "iv_right_button_aipay"));
    }

    public void setMasterTitle(String title) {
        masterTitleView.setText(title);
    }

    public void setSubTitle(String title) {
        subTitleView.setText(title);
    }

    /**
     * The drawable is only applied when visibility is View.VISIBLE, so -1 is fine with GONE.
     */
    public void setRightImageView(int drawbleResId, int visibility) {
        // Visibility is applied first. When hidden, the background is left as it was, so the
        // drawable id is not checked.
        rightImageView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            rightImageView.setBackgroundResource(drawbleResId);
        }
    }
}
