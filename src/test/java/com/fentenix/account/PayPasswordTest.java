/*
 * Covers setting and changing the pay password from the hub's account menu, plus two refusals.
 * confirm and toastShows are static so NoPwdLimitTest reuses them. The first test walks the whole
 * path: the set screen, the server holding the encoded password and user status T, then the check
 * screen refusing a wrong current password before the change screen saves a new one. The other
 * tests check that unequal entries are stopped on the device and that a cashier refusal keeps the
 * change screen open.
 */
package com.fentenix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.fentenix.CashierTestSupport;
import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.ui.activity.AccountCheckPasswordActivity;
import com.fentenix.ui.activity.AccountModifyPasswordActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The payer sets the pay password, then changes it. */
public class PayPasswordTest extends CashierTestSupport {

    static void confirm(Activity screen) {
        view(screen, "btn_account_confirm").performClick();
    }

    /**
     * Polls the latest toast until it equals the text, so it also works when the toast appears
     * only after a server reply.
     */
    static void toastShows(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private PayHubActivity openHub() {
        startPay("金币礼包", 1250);
        return next(app, PayHubActivity.class);
    }

    @Test
    public void payerSetsThePasswordThenChangesItAfterAWrongCurrentOneIsRefused() {
        PayHubActivity hub = openHub();
        assertEquals("R", CoolPadPay.mSDKMain.getUserStatus());

        View menu = accountMenu(hub);
        assertEquals(List.of("设置支付密码", "切换帐号", "服务中心"), texts(menu));
        tapRow(menu, "设置支付密码");
        AccountModifyPasswordActivity set = next(hub, AccountModifyPasswordActivity.class);
        assertEquals("设置支付密码", text(set, "tv_account_title"));
        type(set, "et_account_new_password", "123456");
        type(set, "et_account_confirm_password", "123456");
        confirm(set);
        waitUntil("the set screen closes", set::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The server stores the password as AesKeyCryptor.encodePwd gives it, not as typed, so the
        // expected value is encoded before comparing.
        assertEquals(AesKeyCryptor.encodePwd("123456"), server.payPassword());
        // The user status moves from R to T once a pay password exists.
        assertEquals("T", CoolPadPay.mSDKMain.getUserStatus());

        menu = accountMenu(hub);
        // With a password set, the menu swaps the set entry for the change entry and gains the
        // small-amount entry.
        assertEquals(List.of("修改支付密码", "小额免密支付", "切换帐号", "服务中心"), texts(menu));
        tapRow(menu, "修改支付密码");
        AccountCheckPasswordActivity check = next(hub, AccountCheckPasswordActivity.class);
        type(check, "et_account_password", "000000");
        confirm(check);
        toastShows("支付密码错误");
        assertFalse(check.isFinishing());
        // A refused check clears the field and keeps the screen open, so the payer can retype at
        // once.
        assertEquals("", text(check, "et_account_password"));

        type(check, "et_account_password", "123456");
        confirm(check);
        AccountModifyPasswordActivity change = next(check, AccountModifyPasswordActivity.class);
        assertEquals("修改支付密码", text(change, "tv_account_title"));
        type(change, "et_account_new_password", "654321");
        type(change, "et_account_confirm_password", "654321");
        confirm(change);
        waitUntil("the change screen closes", change::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(AesKeyCryptor.encodePwd("654321"), server.payPassword());
    }

    @Test
    public void unequalConfirmationIsRefusedBeforeAnythingIsSent() {
        PayHubActivity hub = openHub();
        hub.setPassword();
        AccountModifyPasswordActivity set = next(hub, AccountModifyPasswordActivity.class);
        type(set, "et_account_new_password", "123456");
        type(set, "et_account_confirm_password", "123465");
        confirm(set);
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(set, "et_account_confirm_password"));
        assertFalse(set.isFinishing());
        // Nothing reaches the server: the mismatch is caught on the device before any request.
        assertNull(server.payPassword());
    }

    @Test
    public void changeTheCashierRefusesShowsItsMessageAndKeepsTheScreen() {
        server.setPayPassword("123456");
        PayHubActivity hub = openHub();
        hub.modifyPassword();
        AccountCheckPasswordActivity check = next(hub, AccountCheckPasswordActivity.class);
        type(check, "et_account_password", "123456");
        confirm(check);
        AccountModifyPasswordActivity change = next(check, AccountModifyPasswordActivity.class);
        // Changing the server password after the check has passed makes the change request fail on
        // a stale current password.
        server.setPayPassword("111111"); // changed on another device meanwhile
        type(change, "et_account_new_password", "654321");
        type(change, "et_account_confirm_password", "654321");
        confirm(change);
        waitUntil("the refusal", () -> texts(dialog().getWindow().getDecorView()).contains("原支付密码错误"));
        assertFalse(change.isFinishing());
        // The refused change leaves the server password exactly as the test set it.
        assertEquals("111111", server.payPassword());
    }
}
