package com.fentenix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.fentenix.ui.activity.SelectAmountActivity;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A typed or chosen charge amount, through the channel of the charge type. */
public class SelectAmountTest extends WalletSupport {

    private void submit(SelectAmountActivity amount, String typed) {
        // null leaves the field alone, to submit a grid choice or nothing at all.
        if (typed != null) {
            ((EditText) view(amount, "et_input_amount")).setText(typed);
        }
        click(view(amount, "btn_submit_pay"), "立即充值");
    }

    @Test
    public void typedAmountChargesThroughUnionPayAndIsQueriedOnce() {
        SelectAmountActivity amount = open(300, "银联");
        PayActivity.nextResult = "success";
        submit(amount, "20");
        waitUntil("the charge order", () -> server.lastOrderId() != null);
        server.markPaid(server.lastOrderId());
        unionPayAnswers(amount);

        awaitResult();
        // Settling after the result lets a second query, if there were one, show up as a second
        // result.
        settle();
        // one query of the charge, so one wallet payment and one result
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).code);
        // 20 yuan typed is 2000 fen: 300 + 2000 - 800 leaves 1500.
        assertEquals(300 + 2000 - 800, server.balance());
    }

    @Test
    public void invalidTypedAmountIsRefused() {
        SelectAmountActivity amount = open(0, "银联");
        submit(amount, "0");
        assertEquals("输入的最小金额为1元,请重新输入!", ShadowToast.getTextOfLatestToast());
        // An amount below 1 yuan also empties the field.
        assertEquals("", text(amount, "et_input_amount"));
        submit(amount, "99999");
        assertEquals("您最多可支付5000元", ShadowToast.getTextOfLatestToast());
        settle();
        // Neither refused amount makes an order.
        assertNull(server.lastOrderId());
    }

    /** No grid amount within the charge type's range: submit asks for a typed amount. */
    @Test
    public void withNoAmountInRangeSubmitAsksForATypedOne() {
        server.setMinPayFee(4, 100000);
        ChargeActivity charge = chargeScreen(0, 800);
        tapRow(root(charge), "银联");
        SelectAmountActivity amount = next(charge, SelectAmountActivity.class);
        submit(amount, null);
        assertEquals("输入的金额不能为空,请重新输入!", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.lastOrderId());
    }

    /** The amount reaches the mini hub as PAY_TYPE_VALUE_MARK (a 0 there is "below the card minimum"). */
    @Test
    public void fastPayChargeOrdersTheChosenAmount() {
        // The fast-pay charge pays with this bound card on the mini hub.
        server.addBoundCard("招商银行", "储蓄卡", "6225880012345678");
        SelectAmountActivity amount = open(0, "快捷支付");
        tapRow(root(amount), "200元");
        submit(amount, null);
        MiniPayHubActivity mini = next(amount, MiniPayHubActivity.class);
        click(view(mini, "button_submit"), "确认支付");
        waitUntil("the charge order", () -> server.lastOrderId() != null);
        server.markPaid(server.lastOrderId());
        // 200元 is 20000 fen, all in the wallet when checked.
        assertEquals(20000, server.balance());
    }

    /** The charge screen after a short wallet pay of 8 yuan, then the amount screen of chargeType. */
    private SelectAmountActivity open(int balance, String chargeType) {
        // The price is 800 fen, so any balance below 800 leaves a shortfall to charge.
        ChargeActivity charge = chargeScreen(balance, 800);
        tapRow(root(charge), chargeType);
        SelectAmountActivity amount = next(charge, SelectAmountActivity.class);
        // The grid fills after the screen opens; the wait keeps taps from landing on an empty
        // grid.
        waitUntil("the amount grid", () -> texts(root(amount)).contains("10元"));
        return amount;
    }
}
