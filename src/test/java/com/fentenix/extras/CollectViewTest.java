/*
 * Builds an input screen by hand, the way a payment screen would. A title bar is inflated into a
 * vertical LinearLayout and wrapped by TitleBarManageOpenID, then a CollectView is added with a
 * CollectParam and a TextWatcher. The test checks the bar's title and buttons. It checks the
 * field's label, hint, hidden verify button and tip. It checks that clearing the field empties it,
 * hides the clear icon and reaches the watcher. A second CollectView, built with false and a null
 * tip, leaves its tip row GONE.
 */
package com.fentenix.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fentenix.CashierTestSupport;
import com.fentenix.openid.channel.ipay.bean.CollectParam;
import com.fentenix.openid.channel.ipay.view.CollectView;
import com.fentenix.openid.channel.ipay.view.TitleBarManageOpenID;
import com.fentenix.ui.resource.ResourceLookup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** An input screen built, as another screen would, from the OpenID title bar and CollectView. */
public class CollectViewTest extends CashierTestSupport {

    @Test
    public void titleBarAndInputBuildClearAndShowTipOnlyWhenGiven() {
        // Holds every afterTextChanged value, so the test can read the last text the watcher saw
        // after the clear click.
        final List<String> typed = new ArrayList<>();
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                typed.add(s.toString());
            }
        };
        LinearLayout screen = new LinearLayout(app);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Inflated with the screen as parent but attachToRoot false, so the layout params come
        // from the LinearLayout and the bar is added once, by the next line.
        View bar = LayoutInflater.from(app).inflate(ResourceLookup.getLayout(app, "ipay_ui_title_bar_simple"), screen, false);
        screen.addView(bar);
        TitleBarManageOpenID title = new TitleBarManageOpenID(app, bar);
        title.setMasterTitle(ResourceLookup.getStringId(app, "ipay_title_tv_sub"));
        title.setRightImageView(ResourceLookup.getDrawableId(app, "ipay_dialog_close"), View.VISIBLE);
        // A zero drawable id with GONE hides the back button; only its visibility is asserted
        // below.
        title.setLeftImageView(0, View.GONE);
        CollectView input = new CollectView(app, new CollectParam("手机号", "请输入手机号", true, "验证码将发送到此号码"), watcher);
        screen.addView(input);
        // Setting the content view attaches both views to the activity, so the view() and text()
        // lookups on app can find them by id.
        app.setContentView(screen);

        assertEquals("安全支付", text(app, "tv_left_title_master"));
        assertEquals(View.VISIBLE, view(app, "iv_right_button_aipay").getVisibility());
        assertNotNull(view(app, "iv_right_button_aipay").getBackground());
        assertEquals(View.GONE, view(app, "iv_left_button_back").getVisibility());

        assertEquals("手机号", text(app, "tv_master_title"));
        assertEquals("请输入手机号", input.getEditTextInput().getHint().toString());
        assertEquals(View.GONE, input.getVerifyButton().getVisibility());
        assertEquals(View.VISIBLE, view(app, "tip_layout").getVisibility());
        assertEquals("验证码将发送到此号码", ((android.widget.TextView) view(app, "tv_tip_value")).getHint().toString());

        input.getEditTextInput().setText("13800138000");
        // The clear icon is made visible by hand first, so the later INVISIBLE check shows that
        // the click itself hid it.
        input.getImageViewClear().setVisibility(View.VISIBLE);
        input.getImageViewClear().performClick();
        assertEquals("", input.getEditTextInput().getText().toString());
        assertEquals(View.INVISIBLE, input.getImageViewClear().getVisibility());
        // The watcher's last value is empty, so the clear goes through the EditText's text and the
        // caller's watcher sees it.
        assertEquals("", typed.get(typed.size() - 1));

        CollectView noTip = new CollectView(app, new CollectParam("卡号", "请输入卡号", false, null), watcher);
        // noTip is never attached to the activity, so its tip layout is looked up on the view
        // itself.
        assertEquals(View.GONE, noTip.findViewById(ResourceLookup.getId(app, "tip_layout")).getVisibility());
    }
}
