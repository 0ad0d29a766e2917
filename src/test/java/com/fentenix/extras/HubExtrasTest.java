/*
 * Checks the extras of the pay hub opened for a 1250 order: notice strip, service phone, balance
 * text, version dialog and ad image. Each of these is driven by settings on the test server.
 * openHub starts a payment and returns the hub activity. Server settings must therefore be made
 * before it is called, so the session reads them.
 */
package com.fentenix.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.fentenix.CashierTestSupport;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pay hub's notice strip, ad image, version, service phone and balance. */
public class HubExtrasTest extends CashierTestSupport {

    private PayHubActivity openHub() {
        startPay("金币礼包", 1250);
        return next(app, PayHubActivity.class);
    }

    @Test
    public void hubShowsNoticePhoneBalanceAndVersion() {
        // With 300 and 55 set, the text reads 35.5 with 5.5 in brackets, which matches (300 + 55)
        // / 10 and 55 / 10.
        server.setBalance(300);
        server.setBalanceA(55);
        PayHubActivity hub = openHub();

        assertEquals("4008-123-456", text(hub, "tv_pay_hub_telephone"));
        assertEquals("35.5酷币（含5.5赠币）", text(hub, "tv_balance"));
        assertEquals("充值酷币送赠币", text(hub, "tv_notice_aipay").trim());

        view(hub, "tv_notice_aipay").performClick();
        // A click on the notice opens the notice URL as an ACTION_VIEW intent; with no URL set it
        // is BASE/help.
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(BASE + "/help", open.getDataString());

        view(hub, "iv_notice_del_aipay").performClick();
        assertEquals(View.GONE, view(hub, "ll_notice_aipay").getVisibility());

        // A long click on the title bar shows the version dialog; confirming it dismisses it.
        view(hub, "v_title_bar_aipay").performLongClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("当前版本号 :1.0.0"));
        click(dialog(), "确定");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void noticeUrlWithoutHttpGetsToastAndPrefix() {
        server.setNoticeUrl("www.example.com/act");
        PayHubActivity hub = openHub();
        // With no balance set, the text is 0.0 with no bracket part.
        assertEquals("0.0酷币", text(hub, "tv_balance"));

        view(hub, "tv_notice_aipay").performClick();
        assertEquals("URL地址格式不正确:www.example.com/act", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.example.com/act", shadowOf(hub).getNextStartedActivity().getDataString());
    }

    @Test
    public void adShowsFirstTimeAndAgainOnlyWhenItsUrlChanges() {
        PayHubActivity first = openHub();
        waitUntil("the ad image", () -> view(first, "remoteImageView_layout").isShown());
        assertNotNull(((ImageView) view(first, "remoteImageView")).getDrawable());
        view(first, "remoteImageView_close").performClick();
        assertEquals(View.GONE, view(first, "remoteImageView_layout").getVisibility());

        // Same ad URL as before: this hub keeps the ad hidden because it was already shown and
        // closed.
        PayHubActivity sameAd = openHub();

        // A changed ad URL makes the next hub show the ad again.
        server.setAdImageUrl(BASE + "/ad.png?v=2");
        PayHubActivity newAd = openHub();
        waitUntil("the new ad image", () -> view(newAd, "remoteImageView_layout").isShown());
        // by now a download for the same url would have shown it too
        assertEquals(View.GONE, view(sameAd, "remoteImageView_layout").getVisibility());
    }
}
