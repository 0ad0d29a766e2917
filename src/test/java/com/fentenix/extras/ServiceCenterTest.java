/*
 * Checks the service center page opened from the pay hub. It covers the page's title, the help URL
 * its WebView loads, and how its WebViewClient handles tel: links, other links and the back key.
 * It also covers the title bar's back button. The second test empties HelpUrl in PayConfigHelper
 * after the hub opens but before the page starts. The page then loads nothing and keeps its title,
 * so it reads the help URL from that shared config when it opens.
 */
package com.fentenix.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenix.CashierTestSupport;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.ui.activity.ServiceCenterActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The service center page that the hub's service-center text opens. */
public class ServiceCenterTest extends CashierTestSupport {

    /**
     * Taps the hub's service center text and returns the activity that the tap started.
     */
    private ServiceCenterActivity openServiceCenter(PayHubActivity hub) {
        view(hub, "tv_pay_hub_service_center").performClick();
        return next(hub, ServiceCenterActivity.class);
    }

    @Test
    public void helpPageOfTheSessionOpensDialsTelLinksAndBackWalksHistory() {
        startPay("金币礼包", 1250);
        ServiceCenterActivity page = openServiceCenter(next(app, PayHubActivity.class));

        assertEquals("示例服务中心", text(page, "tv_left_title_master"));
        WebView web = (WebView) view(page, "aipay_service_view");
        ShadowWebView shadow = shadowOf(web);
        // The page loads the session's help URL, the same BASE/help that the hub's notice opens.
        assertEquals(BASE + "/help", shadow.getLastLoadedUrl());
        // The client's methods are called directly below, as the WebView would call them.
        WebViewClient client = shadow.getWebViewClient();

        // a tel: link goes to the dialer, the page stays
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008123456"));
        // A true return, an ACTION_DIAL intent and an unchanged last URL together show the tel:
        // link went to the dialer and was not loaded.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008123456", dial.getDataString());
        assertEquals(BASE + "/help", shadow.getLastLoadedUrl());

        // any other link loads in the same WebView
        assertTrue(client.shouldOverrideUrlLoading(web, BASE + "/return"));
        assertEquals(BASE + "/return", shadow.getLastLoadedUrl());
        // No intent is started for an ordinary link.
        assertNull(shadowOf(page).getNextStartedActivity());

        // three pages in the WebView's history: a press of back (down, then up) goes back one page,
        // the next to the help page, and then back is passed on
        shadow.pushEntryToHistory(BASE + "/help");
        shadow.pushEntryToHistory(BASE + "/return");
        shadow.pushEntryToHistory(BASE + "/faq");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(client.shouldOverrideKeyEvent(web, back));
        // The up event of the same press is consumed too, but goes back no further: after both
        // events the URL is one page back.
        assertTrue(client.shouldOverrideKeyEvent(web, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(BASE + "/return", web.getUrl());
        assertTrue(client.shouldOverrideKeyEvent(web, back));
        assertEquals(BASE + "/help", web.getUrl());
        // On the first history page, back is no longer consumed and is left to the activity; the
        // client does not finish the page itself.
        assertFalse(client.shouldOverrideKeyEvent(web, back));
        assertFalse(page.isFinishing());

        // The title bar's back button finishes the page directly, whatever the WebView history
        // holds.
        view(page, "title_bar_layout_back").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void missingHelpUrlLeavesTheServiceCenterBlank() {
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        // An empty HelpUrl counts as no URL, so the WebView never loads anything.
        PayConfigHelper.getInstance().put("HelpUrl", "");

        // This time the page is reached through the account menu's service center row.
        tapRow(accountMenu(hub), "服务中心");
        ServiceCenterActivity page = next(hub, ServiceCenterActivity.class);
        assertNull(shadowOf((WebView) view(page, "aipay_service_view")).getLastLoadedUrl());
        assertEquals("示例服务中心", text(page, "tv_left_title_master"));
    }
}
