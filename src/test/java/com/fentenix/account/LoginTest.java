package com.fentenix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fentenix.CashierTestSupport;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.junit.Test;

import signin.SignInService;

/** The payer signs in from the hub; the cashier switches the account; the stored login is cleared. */
public class LoginTest extends CashierTestSupport {

    @Test
    public void signInSwitchesTheHubToTheSignedInAccountAndClearUserDCForgetsIt() {
        server.setAccountType("Q");
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        assertEquals("Q", CoolPadPay.mSDKMain.getUserStatus());
        assertEquals("0.0酷币", text(hub, "tv_balance"));

        server.setBalance(3000); // the signed-in payer's balance
        View account = view(hub, "ll_right_activity_btn");
        assertEquals(View.VISIBLE, account.getVisibility());
        account.performClick(); // for a payer not signed in: sign in
        // Polling the balance text is what waits for the account switch to finish; the server's
        // 3000 shows here as 300.0酷币, against 0.0酷币 before.
        waitUntil("the hub shows the signed-in account", () -> "300.0酷币".equals(text(hub, "tv_balance")));
        assertEquals("R", CoolPadPay.mSDKMain.getUserStatus());
        assertEquals(SignInService.LOGIN_NAME, CoolPadPay.mSDKMain.getUserName());
        assertNotNull(SignInService.storedLogin());
        // Signing in must not end the payment: no result may have reached the app yet.
        assertTrue(results.isEmpty());

        CoolPadPay.mSDKMain.clearUserDC(hub);
        assertNull(SignInService.storedLogin());
    }
}
