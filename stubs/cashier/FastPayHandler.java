// Stand-in for the fast-pay part of the cashier server (the bank-card steps behind the SDK's
// fast-pay client com.fentenix.core.PayManager): card number, holder details and SMS code.
// No SMS is sent: tests read the code with smsCode(orderId). The order itself stays unpaid until
// a test calls CashierServer.markPaid.
package cashier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * POST /fastpay with {"Cmd", "TokenID" (= OrderID), "Params": [{"Name", "Value"}]}; replies
 * {"RetCode", "ErrMsg", "Type", "Params"}. Steps per order:
 * start → "verifycode" when the order's PayInfo has a bindid, otherwise "cardno";
 * cardno {CardNo} → "cardinfo"; cardinfo {Name, IdNo, Phone} → "verifycode";
 * verifycode {VerifyCode} → "success" (a new card is then added to the account); resend → new code.
 */
public class FastPayHandler implements HttpHandler {

    private static final String NEW_CARD_BANK = "工商银行";
    private static final String NEW_CARD_TYPE = "借记卡";

    private final CashierServer server;
    private final Map<String, Flow> flows = new HashMap<String, Flow>();
    private final Random random = new Random();

    /** Where one order's fast payment stands. */
    private static class Flow {
        boolean binding;
        String cardNo;
        String phone;
        String code;
    }

    public FastPayHandler(CashierServer server) {
        this.server = server;
    }

    /** The SMS code issued for the order and not yet used, or null. Only tests call it. */
    public synchronized String smsCode(String orderId) {
        Flow flow = flows.get(orderId);
        return flow == null ? null : flow.code;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = step(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            reply = reply(1, "请求格式错误", "");
        }
        CashierWire.respond(exchange, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject step(JSONObject req) throws JSONException {
        String cmd = req.optString("Cmd");
        String orderId = req.optString("TokenID");
        Map<String, String> params = new HashMap<String, String>();
        JSONArray list = req.optJSONArray("Params");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            params.put(item.optString("Name"), item.optString("Value"));
        }
        if (orderId.length() == 0) {
            return reply(1, "缺少TokenID", "");
        }
        Flow flow = flows.get(orderId);
        if ("start".equals(cmd)) {
            flow = new Flow();
            String payInfo = server.orderPayInfo(orderId);
            flow.binding = payInfo == null || CashierWire.parse(payInfo).optString("bindid").isEmpty();
            flows.put(orderId, flow);
            return flow.binding ? reply(0, "", "cardno") : smsStep(flow);
        }
        // Codes 0-5 end the payment on the client (cancel); other refusals let the user try again.
        if (flow == null) {
            return reply(1, "支付已失效，请重新支付", "");
        }
        if ("cardno".equals(cmd) || "cardinfo".equals(cmd)) {
            if (!flow.binding) {
                return reply(2, "该订单使用已绑定的银行卡支付", "");
            }
            if ("cardno".equals(cmd)) {
                String cardNo = value(params, "CardNo");
                if (!cardNo.matches("\\d{12,19}")) {
                    return reply(1101, "请输入正确的银行卡号", "");
                }
                flow.cardNo = cardNo;
                flow.code = null;
                return reply(0, "", "cardinfo");
            }
            if (flow.cardNo == null) {
                return reply(1103, "请先输入银行卡号", "cardno");
            }
            if (value(params, "Name").length() == 0) {
                return reply(1102, "请输入持卡人姓名", "");
            }
            if (!value(params, "IdNo").matches("\\d{15}|\\d{17}[\\dXx]")) {
                return reply(1102, "请输入正确的身份证号", "");
            }
            if (!value(params, "Phone").matches("1\\d{10}")) {
                return reply(1102, "请输入正确的手机号", "");
            }
            flow.phone = value(params, "Phone");
            return smsStep(flow);
        }
        if ("resend".equals(cmd) || "verifycode".equals(cmd)) {
            if (flow.code == null) {
                return reply(3, "请先获取短信验证码", "");
            }
            if ("resend".equals(cmd)) {
                flow.code = newCode();
                return reply(0, "", "verifycode");
            }
            if (!value(params, "VerifyCode").equals(flow.code)) {
                return reply(1002, "验证码错误，请重新输入", "");
            }
            flows.remove(orderId);
            if (flow.binding) {
                server.addCard(orderId, NEW_CARD_BANK, NEW_CARD_TYPE, flow.cardNo);
            }
            return reply(0, "", "success");
        }
        return reply(1, "未知的请求：" + cmd, "");
    }

    /** Issues a code and asks for it; GetSmsTime is the resend wait in seconds. */
    private JSONObject smsStep(Flow flow) {
        flow.code = newCode();
        String tip = flow.phone == null ? "短信验证码已发送至您在银行预留的手机号"
                : "短信验证码已发送至手机" + flow.phone.substring(0, 3) + "****" + flow.phone.substring(7);
        return reply(0, "", "verifycode", new JSONArray()
                .put(param("SmsCheckTip", tip))
                .put(param("GetSmsTime", "60")));
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** The value as typed, without spaces. */
    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value.replace(" ", "").trim();
    }

    private static JSONObject reply(int retCode, String errMsg, String type) {
        return reply(retCode, errMsg, type, new JSONArray());
    }

    private static JSONObject reply(int retCode, String errMsg, String type, JSONArray params) {
        return CashierWire.with(CashierWire.reply(retCode, errMsg), "Type", type, "Params", params);
    }

    private static JSONObject param(String name, String value) {
        return CashierWire.obj("Name", name, "Value", value);
    }
}
