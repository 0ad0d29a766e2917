/*
 * Shows the coin top-up screen: it inflates a layout resolved by name, sets the title, and fills a
 * container with a ChargeTypeListView built from the SDK's charge-type list. Row taps are handled
 * by that list view. Both the back layout and the system back key log the same cancel event, and
 * resume and pause are reported to DCAgent in pairs.
 */
package com.fentenix.ui.activity.normalpay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.DCAgent;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.utils.EventLog;

import java.util.List;

public class ChargeActivity extends PayBaseActivity implements View.OnClickListener {
    public final static int PARM_INT_REQUEST_PAGE_CODE = 800;

    RelativeLayout backButtonLayout;
    ImageView backIcon;
    TextView titleText, leftMessageText, rightMessageText;
    LinearLayout chargeListContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and view ids are resolved by name at runtime through ResourceLookup, so renaming
        // a resource means changing these strings too.
        setContentView(ResourceLookup.getLayout(this, "ipay_ui_charge_layout"));
        backButtonLayout = (RelativeLayout) findViewById(ResourceLookup.getId(this, "rl_left_activity"));
        backIcon = (ImageView) findViewById(ResourceLookup.getId(this, "iv_left_activity_back"));
        titleText = (TextView) findViewById(ResourceLookup.getId(this, "tv_left_activity_title"));
        leftMessageText = (TextView) findViewById(ResourceLookup.getId(this, "tv_left_activity_msg"));
        rightMessageText = (TextView) findViewById(ResourceLookup.getId(this, "tv_right_activity_msg"));
        titleText.setText("充值酷币");
        chargeListContainer = (LinearLayout) findViewById(ResourceLookup.getId(ChargeActivity.this, "ll_charge_listview"));
        // onClick tells views apart by comparing ids against the same named lookups used here.
        backButtonLayout.setOnClickListener(this);
        // No amount is known here: the largest int lets every charge type pass its minimum; the
        // returned list holds Paytype_Schema entries that the list view casts per row.
        List chargeType = CoolPadPay.mSDKMain.getChargeType(Integer.MAX_VALUE);
        ChargeTypeListView listView = new ChargeTypeListView(ChargeActivity.this, chargeType);
        // Clearing first leaves the container holding only this one list, whatever the layout
        // placed in it.
        chargeListContainer.removeAllViews();
        chargeListContainer.addView(listView.initLayout());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected final void onPayRetry() {

    }

    @Override
    protected final void onPayError(String msg) {

    }

    @Override
    protected final void onPayWarning(String msg) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause report below, so DCAgent sees both the start and the end of each
        // visible span.
        DCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DCAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved again at click time. A tap on the back layout closes the screen, then
        // logs the cancel event.
        if (id == ResourceLookup.getId(this, "rl_left_activity")) {
            finish();
            EventLog.logEvent("recharge_click_canncel", null);
        } else if (id == ResourceLookup.getId(this, "iv_left_activity_back")) {
            EventLog.logEvent("recharge_click_canncel", null);
        }
    }

    @Override
    public void onBackPressed() {
        // super handles the usual back behaviour first, then the same cancel event as the back
        // layout is logged.
        super.onBackPressed();
        EventLog.logEvent("recharge_click_canncel", null);
    }
}
