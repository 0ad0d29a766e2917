package com.fentenix.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

/**
 * Sets the texts of a simple title bar (the view with id "title_bar"). The screens set their own
 * listener on "title_bar_layout_back".
 */
public class TitleBarManageUI {
    /**
     * Both ids are looked up by name, so titleView must contain views named tv_left_title_master
     * and tv_left_title_sub.
     */
    private final TextView masterTitleView;
    private final TextView subTitleView;

    public TitleBarManageUI(Context context, View titleView) {
        masterTitleView = (TextView) titleView.findViewById(ResourceLookup.getId(context, "tv_left_title_master"));
        subTitleView = (TextView) titleView.findViewById(ResourceLookup.getId(context, "tv_left_title_sub"));
    }

    public void setMasterTitle(String title) {
        // A null title leaves the view empty.
        masterTitleView.setText(title);
    }

    /** A resource id of 0 (string not found) hides the sub title. */
    public void setSubTitle(int strResId) {
        if (strResId == 0) {
            subTitleView.setVisibility(View.GONE);
            return;
        }
        // Shown again here because an earlier call with 0 may have hidden it.
        subTitleView.setText(strResId);
        subTitleView.setVisibility(View.VISIBLE);
    }
}
