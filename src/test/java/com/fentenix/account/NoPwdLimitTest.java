package com.fentenix.account;

import static com.fentenix.account.PayPasswordTest.confirm;
import static com.fentenix.account.PayPasswordTest.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.fentenix.CashierTestSupport;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.ui.activity.AccountCheckPasswordActivity;
import com.fentenix.ui.activity.AccountSmallAmountPasswordActivity;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;

import org.junit.Test;

/** The payer sets the no-password limit; the mini hub asks for the password or shows a button by it. */
public class NoPwdLimitTest extends CashierTestSupport {

    private MiniPayHubActivity payByCard(int priceFen) {
        startPay("月卡", priceFen);
        return next(app, MiniPayHubActivity.class);
    }

    /**
     * Needs the server's pay password to be 123456, since that is what it types on the check
     * screen before the limit screen can open.
     */
    private AccountSmallAmountPasswordActivity limitScreen(MiniPayHubActivity mini) {
        mini.modifyValues();
        AccountCheckPasswordActivity check = next(mini, AccountCheckPasswordActivity.class);
        type(check, "et_account_password", "123456");
        confirm(check);
        return next(check, AccountSmallAmountPasswordActivity.class);
    }

    /**
     * True only when the password field is visible and the submit button is gone; both conditions
     * must hold.
     */
    private static boolean asksPassword(MiniPayHubActivity mini) {
        return view(mini, "myEditText").getVisibility() == View.VISIBLE
                && view(mini, "button_submit").getVisibility() == View.GONE;
    }

    @Test
    public void raisedLimitTurnsThePasswordIntoAButtonInTheMiniHub() {
        server.setPayPassword("123456");
        server.addBoundCard("招商银行", "借记卡", "6225880000001234");
        server.setHubStyle(2);
        MiniPayHubActivity mini = payByCard(15000);
        assertTrue(asksPassword(mini));

        AccountSmallAmountPasswordActivity limit = limitScreen(mini);
        assertTrue(((RadioButton) view(limit, "rb_account_limit_100")).isChecked());
        view(limit, "rb_account_limit_200").performClick();
        confirm(limit);
        waitUntil("the limit screen closes", limit::isFinishing);
        toastShows("保存成功");
        // Both the server and the client-side Cashier must hold the new 20000 limit for the next
        // payment to use it.
        assertEquals(20000, server.noPwdLimit());
        assertEquals(20000, Cashier.instance().getNoPwdLimit());

        // A 15000 price needed the password under the default 10000 limit; with 20000 the same
        // price passes with just the button.
        MiniPayHubActivity next = payByCard(15000);
        assertFalse(asksPassword(next));
        assertEquals("确认支付", text(next, "button_submit"));
    }

    @Test
    public void refusedLimitShowsTheCashierMessageAndKeepsTheOldLimit() {
        server.setPayPassword("123456");
        server.addBoundCard("招商银行", "借记卡", "6225880000001234");
        server.setHubStyle(2);
        AccountSmallAmountPasswordActivity limit = limitScreen(payByCard(15000));
        server.setPayPassword("111111"); // changed on another device meanwhile
        view(limit, "rb_account_limit_500").performClick();
        confirm(limit);
        waitUntil("the refusal", () -> texts(dialog().getWindow().getDecorView()).contains("支付密码错误"));
        assertFalse(limit.isFinishing());
        // The refused save leaves 10000, the limit the preselected 100 option stood for, on both
        // the server and Cashier.
        assertEquals(10000, server.noPwdLimit());
        assertEquals(10000, Cashier.instance().getNoPwdLimit());
    }
}
