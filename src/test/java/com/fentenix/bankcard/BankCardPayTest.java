package com.fentenix.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fentenix.CashierTestSupport;
import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivity;
import com.fentenix.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.fastpay.ui.VerificationCodeActivity;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.ui.activity.minipay.BankCardActivity;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.paytype.PayTypeAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** One-click bank-card pay, choosing and binding a card, the SMS code, error recovery. */
public class BankCardPayTest extends CashierTestSupport {

    /** The mini hub shows the bound card, takes the password and the payment reaches the app. */
    @Test
    public void oneClickPayWithPasswordReachesApp() {
        // addBoundCard returns the bindid that the order's pay info must name.
        String bindid = server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        server.setPayPassword("135790");
        // A limit of 1000 is below the 1250 price, so the mini hub asks for the password and hides
        // button_submit.
        server.setNoPwdLimit(1000);
        MiniPayHubActivity mini = miniHub(1250);

        assertEquals("金币礼包", text(mini, "tv_wares_name_aipay"));
        assertEquals("12.50元", text(mini, "tv_wares_price_aipay"));
        assertEquals("招商银行 借记卡", text(mini, "tv_bank_name"));
        // Only the last four digits of the card number show.
        assertEquals("(5678)", text(mini, "tv_bank_num"));
        assertEquals(View.GONE, view(mini, "button_submit").getVisibility());
        // The full password submits by itself; no button is pressed.
        type(mini, "myEditText", "135790");

        VerificationCodeActivity sms = next(mini, VerificationCodeActivity.class);
        // The order names the card by its bindid alone.
        assertEquals("{\"bindid\":\"" + bindid + "\"}", server.orderPayInfo(server.lastOrderId()));
        paidBySms(sms);
    }

    /** Row 6 of the hub opens the mini hub; another card chosen in the card list is shown and paid with. */
    @Test
    public void chosenCardIsShownAndPaidWith() {
        server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        String icbc = server.addBoundCard("工商银行", "信用卡", "6222020099991234");
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        // The 快捷支付 row is pay type 6.
        tapPayType(hub, "快捷支付");
        MiniPayHubActivity mini = next(hub, MiniPayHubActivity.class);
        // With no pay password set, the button shows instead of the password field.
        assertEquals("确认支付", text(mini, "button_submit"));

        view(mini, "ll_bank_card").performClick();
        BankCardActivity cards = next(mini, BankCardActivity.class);
        List<String> rows = texts(view(cards, "ll_listView_bankCard"));
        assertEquals(rows.toString(), "招商银行 借记卡 (5678)", rows.get(0));
        assertTrue(rows.toString(), rows.contains("工商银行 信用卡 (1234)"));
        tapRow(view(cards, "ll_listView_bankCard"), "工商银行 信用卡 (1234)");
        assertTrue(cards.isFinishing());
        // Robolectric does not hand the finished list's result back by itself; delivering it makes
        // the mini hub show the chosen card.
        shadowOf(mini).receiveResult(cards.getIntent(), shadowOf(cards).getResultCode(), null);

        assertEquals("工商银行 信用卡", text(mini, "tv_bank_name"));
        assertEquals("(1234)", text(mini, "tv_bank_num"));
        view(mini, "button_submit").performClick();
        next(mini, VerificationCodeActivity.class);
        assertEquals("{\"bindid\":\"" + icbc + "\"}", server.orderPayInfo(server.lastOrderId()));
    }

    /** With no card, row 6 of the hub leads to binding one while paying; the next payment uses it. */
    @Test
    public void cardBoundWhilePayingIsUsedNextTime() {
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        tapPayType(hub, "快捷支付");
        BankCardActivity cards = next(hub, BankCardActivity.class);
        // With no card bound, the row opens the empty card list instead of the mini hub.
        assertTrue(texts(view(cards, "ll_listView_bankCard")).isEmpty());
        view(cards, "btn_add_bankCard").performClick();

        InputBankCarNoActivity cardNo = next(cards, InputBankCarNoActivity.class);
        // A 5-digit number is refused on the device, and the screen stays.
        type(cardNo, "edit_card_no", "12345");
        view(cardNo, "nextStepButton").performClick();
        waitUntil("refusal", () -> "请输入正确的银行卡号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cardNo.isFinishing());
        // Spaces in the typed number are accepted; its last four digits, 3344, show later.
        type(cardNo, "edit_card_no", "6222 0200 1122 3344");
        view(cardNo, "nextStepButton").performClick();

        InputBankCarMoreInfoActivity info = next(cardNo, InputBankCarMoreInfoActivity.class);
        type(info, "edit_holder_name", "张三");
        type(info, "edit_id_no", "11010519491231002X");
        type(info, "edit_phone", "13912345678");
        view(info, "nextStepButton").performClick();
        VerificationCodeActivity sms = next(info, VerificationCodeActivity.class);
        // The phone number shows only its first three and last four digits.
        assertEquals("短信验证码已发送至手机139****5678", text(sms, "tv_tips"));
        paidBySms(sms);
        assertEquals(1, server.boundCards().size());
        // Each boundCards entry starts with the bindid, before the first comma.
        String bindid = server.boundCards().get(0).split(",")[0];

        results.clear();
        // Dropping the page left by the first payment lets next(app, ...) find the new mini hub.
        shadowOf(app).clearNextStartedActivities(); // the return page
        MiniPayHubActivity mini = miniHub(800);
        // The bank and card kind come from the card number, since neither was typed.
        assertEquals("工商银行 借记卡", text(mini, "tv_bank_name"));
        assertEquals("(3344)", text(mini, "tv_bank_num"));
        view(mini, "button_submit").performClick();
        paidBySms(next(mini, VerificationCodeActivity.class));
        assertEquals("{\"bindid\":\"" + bindid + "\"}", server.orderPayInfo(server.lastOrderId()));
    }

    /** A wrong SMS code is refused and the payer stays; the right one completes the payment. */
    @Test
    public void wrongSmsCodeRefusedRightOneAccepted() {
        server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        MiniPayHubActivity mini = miniHub(1250);
        view(mini, "button_submit").performClick();
        VerificationCodeActivity sms = next(mini, VerificationCodeActivity.class);
        assertEquals("短信验证码已发送至您在银行预留的手机号", text(sms, "tv_tips"));

        String code = server.fastPay().smsCode(server.lastOrderId());
        // Picks whichever of two codes differs from the real one, so the entry is always wrong.
        type(sms, "edit_verification_code", code.equals("000000") ? "111111" : "000000");
        view(sms, "nextStepButton").performClick();
        waitUntil("refusal", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.isFinishing());
        assertTrue(results.isEmpty());
        paidBySms(sms);
    }

    /** Leaving the SMS screen cancels the fast payment; paying again drops the unpaid order. */
    @Test
    public void leavingSmsScreenCancelsAndNextTryStartsAfresh() {
        server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        MiniPayHubActivity mini = miniHub(1250);
        view(mini, "button_submit").performClick();
        VerificationCodeActivity sms = next(mini, VerificationCodeActivity.class);
        String first = server.lastOrderId();
        // Back on the SMS screen cancels the payment without giving the app a result.
        view(sms, "title_bar_layout_back").performClick();
        assertTrue(sms.isFinishing());
        assertTrue(results.isEmpty());

        view(mini, "button_submit").performClick();
        paidBySms(next(mini, VerificationCodeActivity.class));
        // The first order, left unpaid, is closed once the second payment goes through.
        assertEquals("CLOSED", server.orderStatus(first));
    }

    /** Below the one-click minimum, the password entry ends the payment with the app's result 3. */
    @Test
    public void belowFastPayMinimumEndsWithResult3() {
        server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        server.setPayPassword("135790");
        server.setNoPwdLimit(0);
        // The minimum of 2000 for pay type 6 is above the 1250 price, and a limit of 0 makes the
        // password entry the step that hits it.
        server.setMinPayFee(6, 2000);
        MiniPayHubActivity mini = miniHub(1250);
        type(mini, "myEditText", "135790");
        waitUntil("the tip", () -> showing("支付金额小于银行卡最低支付限额，无法支付"));
        click(dialog(), "确  定");
        assertEquals(3, results.get(0).code);
        assertTrue(mini.isFinishing());
        // The payment ends before any order is made.
        assertNull(server.lastOrderId());
    }

    /** A card the bank no longer honours (6420) is dropped and the payer gets the list of the others. */
    @Test
    public void expiredCardLeadsToCardList() {
        String cmb = server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        server.addBoundCard("工商银行", "信用卡", "6222020099991234");
        MiniPayHubActivity mini = miniHub(1250);
        // The card is removed after the hub showed it, so the pay request names a card the server
        // no longer has.
        server.removeCard(cmb);
        view(mini, "button_submit").performClick();

        waitUntil("the tip", () -> showing("你的银行卡绑定时间已过期，请重新绑定或选择其他银行卡"));
        click(dialog(), "确  定");
        BankCardActivity cards = next(mini, BankCardActivity.class);
        // The row of the remaining card carries the "✓" of the selected card.
        assertEquals(List.of("工商银行 信用卡 (1234)", "✓"), texts(view(cards, "ll_listView_bankCard")));
        assertNull(server.lastOrderId());
        assertTrue(results.isEmpty());
    }

    /** When the expired card was the only one, confirming the tip starts binding a new card (not a 0 charge). */
    @Test
    public void expiredOnlyCardLeadsToBindingAnother() {
        String cmb = server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        MiniPayHubActivity mini = miniHub(1250);
        server.removeCard(cmb);
        view(mini, "button_submit").performClick();
        waitUntil("the tip", () -> showing("你的银行卡绑定时间已过期，请重新绑定或选择其他银行卡"));
        click(dialog(), "确  定");
        next(mini, InputBankCarNoActivity.class);
        // With no card left, the order's pay info holds no bindid: it is null or empty.
        assertTrue(server.orderPayInfo(server.lastOrderId()).replace("null", "").replace("{}", "").isEmpty());
    }

    /** A wrong password (6411) clears the entry and says so; the right one goes on to the SMS step. */
    @Test
    public void wrongPasswordWarnsAndLetsPayerRetype() {
        server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        server.setPayPassword("135790");
        server.setNoPwdLimit(1000);
        MiniPayHubActivity mini = miniHub(1250);
        type(mini, "myEditText", "111111");
        waitUntil("the refusal", () -> showing("支付密码错误"));
        // The wrong password empties the field, and no order is made.
        assertEquals("", text(mini, "myEditText"));
        assertNull(server.lastOrderId());
        click(dialog(), "确  定");
        type(mini, "myEditText", "135790");
        next(mini, VerificationCodeActivity.class);
    }

    /** A refusal outside the card/limit/password codes is shown by ErrorWrapper with the server's message. */
    @Test
    public void otherRefusalShowsServerMessage() {
        server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        // 600000 is above the range the server allows for fast pay, so its own message is shown.
        MiniPayHubActivity mini = miniHub(600000);
        view(mini, "button_submit").performClick();
        waitUntil("the refusal", () -> showing("金额超出快捷支付的支付范围"));
        assertFalse(mini.isFinishing());
        assertTrue(results.isEmpty());
    }

    /** The mini hub without a pay type mark and the SMS screen without server parameters open as usual. */
    @Test
    public void fastPayScreensOpenWithoutTheirExtras() {
        server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        miniHub(1250);
        // Built with a bare Intent after miniHub, so it shows the Cashier state of that earlier
        // start.
        MiniPayHubActivity mini = Robolectric.buildActivity(MiniPayHubActivity.class, new Intent()).setup().get();
        assertEquals("招商银行 借记卡", text(mini, "tv_bank_name"));
        assertEquals("确认支付", text(mini, "button_submit"));

        VerificationCodeActivity sms = Robolectric.buildActivity(VerificationCodeActivity.class, new Intent()).setup().get();
        assertEquals("短信提示", text(sms, "tv_tips"));
    }

    /** The pay type rows' adapter shows a bound card of a listed bank as its card row, and a tap picks it. */
    @Test
    public void payTypeAdapterShowsTheBoundCardRow() {
        server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        startPay("金币礼包", 1250);
        PayHubActivity hub = next(app, PayHubActivity.class);
        List<Paytype_Schema> types = Cashier.instance().getmFilterPaytypeSchema();
        List<String> picked = new ArrayList<>();
        PayTypeAdapter adapter = new PayTypeAdapter(hub, types, 0, schema -> picked.add(schema.PayTypeDesc));
        int card = 0;
        // Finds the position of pay type 6; it runs past the list if that type is missing.
        while (types.get(card).PayType != 6) {
            card++;
        }
        View row = adapter.getView(card, null, new ListView(hub));
        // The card row masks the number down to its last four digits.
        assertEquals(List.of("招商银行", "借记卡", "**** **** **** 5678"), texts(row));
        row.performClick();
        assertEquals(List.of("快捷支付"), picked);
    }

    /** Cards dropped in one call are those named, whatever their places. */
    @Test
    public void cardsDroppedTogetherLeaveTheOthers() {
        String cmb = server.addBoundCard("招商银行", "借记卡", "6225880012345678");
        String icbc = server.addBoundCard("工商银行", "信用卡", "6222020099991234");
        server.addBoundCard("建设银行", "借记卡", "6227000011112222");
        miniHub(1250);
        // The two dropped cards are the first two, and only the third card stays.
        Cashier.instance().notifyAccountChangedCardBind(new String[] {cmb, icbc});
        assertEquals(1, Cashier.instance().getCardBindBeans().size());
        assertEquals("建设银行", Cashier.instance().getCurCardBind(0).bankname);
    }

    private MiniPayHubActivity miniHub(int priceFen) {
        server.setHubStyle(2);
        startPay("金币礼包", priceFen);
        return next(app, MiniPayHubActivity.class);
    }

    /** The payer enters the SMS code the bank sent, the bank debits the card and the app gets 0 with the sign. */
    private void paidBySms(VerificationCodeActivity sms) {
        String order = server.lastOrderId();
        type(sms, "edit_verification_code", server.fastPay().smsCode(order));
        // Marked paid before the code is sent, so the payment is already paid when its result is
        // sought.
        server.markPaid(order);
        view(sms, "nextStepButton").performClick();
        waitUntil("the app's result", () -> !results.isEmpty());
        assertEquals(0, results.get(0).code);
        // A successful result carries a sign of 64 characters.
        assertEquals(64, results.get(0).sign.length());
        assertTrue(sms.isFinishing());
    }
}
