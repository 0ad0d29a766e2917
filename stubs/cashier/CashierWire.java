// Part of the stand-in for the cashier (billing) server (see CashierServer): the fixed catalog it
// offers (pay types, charge types, session settings, ad image) and its JSON, XML, HTML and
// password helpers.
package cashier;

import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CashierWire {
    static final String CFG_VERSION = "1";
    static final String SERVICE_TEL = "4008-123-456";

    // 1x1 PNG
    static final byte[] AD_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** A pay type the server offers: limits in fen, RechrRate in percent. */
    static final class Type {
        final int type, min, max, rate;
        final String desc, info;

        Type(int type, String desc, int min, int max, int rate, String info) {
            this.type = type;
            this.desc = desc;
            this.min = min;
            this.max = max;
            this.rate = rate;
            this.info = info;
        }
    }

    static final Type[] PAY_TYPES = {
            new Type(401, "支付宝", 1, 500000, 0, "支付宝账户或快捷支付"),
            new Type(402, "财付通", 1, 500000, 0, "财付通账户支付"),
            new Type(4, "银联", 1, 500000, 0, "储蓄卡、信用卡，无需开通网银"),
            new Type(6, "快捷支付", 1, 500000, 0, "绑定银行卡，一键支付"),
            new Type(5, "酷币", 1, 500000, 0, "酷币余额支付"),
            new Type(1, "手机充值卡", 100, 50000, 5, "移动、联通、电信充值卡"),
            new Type(2, "游戏点卡", 100, 100000, 5, "骏网、盛大等游戏点卡"),
            new Type(403, "微信", 1, 500000, 0, "微信支付"),
            new Type(30, "话费", 100, 3000, 0, "手机话费支付"),
    };
    static final int[] CHARGE_TYPES = {401, 402, 4, 6, 1, 2};

    private static final String MOBI_CFG = "{\"MaxFee\":50000,\"Cards\":["
            + "{\"Name\":\"移动\",\"Id\":\"cm\",\"Values\":[1000,2000,3000,5000,10000]},"
            + "{\"Name\":\"联通\",\"Id\":\"cu\",\"Values\":[2000,3000,5000]},"
            + "{\"Name\":\"电信\",\"Id\":\"ct\",\"Values\":[2000,5000]}]}";
    private static final String GAME_CFG = "{\"MaxFee\":100000,\"Cards\":["
            + "{\"Name\":\"骏网一卡通\",\"Id\":\"jw\",\"Values\":[500,1000,3000,5000]},"
            + "{\"Name\":\"盛大卡\",\"Id\":\"sd\",\"Values\":[1000,3000]}]}";

    private CashierWire() {
    }

    static Type typeOf(int payType) {
        for (Type t : PAY_TYPES) {
            if (t.type == payType) {
                return t;
            }
        }
        return null;
    }

    /** The session settings (BegSession ParamList), each {"ParamName", "ParamValue"}. */
    static JSONArray params() {
        String[][] pairs = {
                {"HelpUrl", CashierServer.BASE_URL + "/help"}, {"ServiceTel", SERVICE_TEL}, {"QueryInterv", "1"},
                {"QueryMaxTimes", "3"}, {"CfgVersion", CFG_VERSION}, {"ChargeList", "10,20,50,100,200,500"},
                {"MobiCfg", MOBI_CFG}, {"GameCfg", GAME_CFG}};
        JSONArray list = new JSONArray();
        for (String[] p : pairs) {
            list.put(obj("ParamName", p[0], "ParamValue", p[1]));
        }
        return list;
    }

    /** The kept password may be as typed (setPayPassword) or encoded by the SDK (SetAccountInfo). */
    static boolean samePwd(String kept, String given) {
        if (given == null || given.isEmpty()) {
            return false;
        }
        return kept.equals(given) || kept.equals(AesKeyCryptor.encodePwd(given))
                || given.equals(AesKeyCryptor.encodePwd(kept));
    }

    /** The text of the first {@code <name>} element of the app's order XML, or "". */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    /** The JSON object in text, or an empty one. */
    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static JSONObject reply(int code, String msg) {
        return obj("RetCode", code, "ErrMsg", msg);
    }

    static JSONObject obj(Object... kv) {
        return with(new JSONObject(), kv);
    }

    /** Puts the key/value pairs into o (a null value leaves the key out). */
    static JSONObject with(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static void respond(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
