package com.fentenix;

import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.junit.Test;

/**
 * The example: an app pays for an order through the SDK against the cashier stand-in, on the
 * Robolectric host. Run it with {@code mvn -q test -Dtest=ExampleHost}.
 */
public class ExampleHost extends CashierTestSupport {

    @Test
    public void run() {
        System.out.println("App: CoolPadPay.startPay(\"金币礼包\", 12.50 yuan)");
        // Prices go to startPay in fen, so 1250 is the 12.50 yuan printed above.
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        System.out.println("Pay hub shows: " + text(hub, "tv_wares_name_aipay") + "  " + text(hub, "tv_price_aipay"));
        System.out.println("Pay types: " + texts(view(hub, "ll_pay_list")));
        // The ad image does not show at once, so the test waits for it before clicking its close
        // view.
        waitUntil("the ad image", () -> view(hub, "remoteImageView_layout").isShown());
        System.out.println("An ad image from the cashier shows; the payer closes it.");
        view(hub, "remoteImageView_close").performClick();
        System.out.println("Payer leaves the cashier and confirms.");
        hub.onBackPressed();
        System.out.println("Dialog: " + texts(dialog().getWindow().getDecorView()));
        click(dialog(), "确定");
        // Confirming the dialog ends the payment, but the app's result arrives later, so wait
        // before reading results.get(0).
        waitUntil("the app's result", () -> !results.isEmpty());
        AppResult r = results.get(0);
        System.out.println("App receives: code=" + r.code + " sign=\"" + r.sign + "\" msg=\"" + r.msg + "\"");
    }
}
