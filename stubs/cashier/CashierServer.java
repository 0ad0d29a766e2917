// Stand-in for the cashier (billing) server: a small in-memory HTTP server (the JDK's
// com.sun.net.httpserver) on 127.0.0.1:18733 that answers the SDK's HttpReqTask commands
// (POST /BegSession, /Order, /Query, /SetAccountInfo, /PaypwdCheck, JSON in and out), hosts the
// fast-pay steps (/fastpay, FastPayHandler) and serves its own help page (/help), return page
// (/return) and ad image (/ad.png). It keeps sessions, orders and one payer account in memory and
// answers from what each request carries. An order stays unpaid until a test calls markPaid;
// only a wallet order (PayType 5) is paid at once, from the account's balance. POST /AccountChange
// gives the account to the payer signed in through the sign-in stand-in (stubs/signin).
package cashier;

import static cashier.CashierWire.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replies carry "CmdID" (the command), "RetCode" and "ErrMsg" at the top level. Codes:
 * 1000 bad request, 1001 no CpXml, 1002 no positive Price, 2020 unknown Token (session expired),
 * 4101 unknown TransID/OrderID, 4210 no pay password, 4230 bad amount, 6110/6111 an unpaid order
 * of the session is pending (same / other pay type; send IgnoreLast 1 to drop it), 6200 pay type
 * refused, 6201 card pay without CardNo/CardPwd, 6410 pay password needed above NoPwdLimit,
 * 6411 wrong pay password, 6420 unknown bound card, 6900 order unpaid, 6904 order closed,
 * 9876 wallet balance too low.
 */
public final class CashierServer {
    public static final int PORT = 18733;
    /** The address the SDK's cashier_server_url names. */
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static final String OPEN = "OPEN", PAID = "PAID", CLOSED = "CLOSED";

    private static final class Session {
        String token, appId, waresName, cpOrderId, transId, feeId;
        long price;
    }

    private static final class Order {
        String id, payInfo, status = OPEN;
        Session session;
        int payType;
        long price;
        boolean charge;
    }

    private static final String STOPPER_KEY = "cashier.CashierServer.stopper";
    private static CashierServer running;

    private final HttpServer http;
    private final FastPayHandler fastPay;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long seq = 100000;
    private int hubStyle;
    private String lastOrderId;
    private String noticeUrl, adUrl; // the session's activity (notice) link and ad image
    // the payer's account: main balance (resource 10) and bonus balance Balance_A, both in fen
    private String loginName, accountType, payPwd;
    private long balance, balanceA;
    private int noPwdLimit;
    private final List<String> cards = new ArrayList<>(); // "bindid,bank,type,cardno"
    private final Map<Integer, Integer> discounts = new HashMap<>(); // pay type -> Discount, 100 if absent
    private final Map<Integer, Integer> minPayFee = new HashMap<>(); // set by tests, else Type.min

    private CashierServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        for (String cmd : new String[] {"BegSession", "Order", "Query", "SetAccountInfo", "PaypwdCheck", "AccountChange"}) {
            http.createContext("/" + cmd, this::command);
        }
        fastPay = new FastPayHandler(this);
        http.createContext("/fastpay", fastPay);
        http.createContext("/help", ex -> respond(ex, "text/html; charset=UTF-8", page("服务中心",
                "<p>客服电话：" + SERVICE_TEL + "</p><p>支付遇到问题时，请记下订单号并联系客服。</p>")));
        http.createContext("/return", ex -> {
            String query = ex.getRequestURI().getQuery();
            respond(ex, "text/html; charset=UTF-8", page("支付完成",
                    "<p>" + html(query == null ? "" : query.replace("OrderID=", "订单号：")) + "</p>"));
        });
        http.createContext("/ad.png", ex -> respond(ex, "image/png", AD_PNG));
        http.start();
    }

    /**
     * Starts the server once and returns the running one. Robolectric loads this class once per
     * sandbox, so a server started by another copy of the class holds the port: it is stopped
     * first (through a stopper kept in the JVM-wide system properties).
     */
    public static synchronized CashierServer start() {
        if (running == null) {
            Object other = System.getProperties().get(STOPPER_KEY);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            try {
                running = new CashierServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
            }
            System.getProperties().put(STOPPER_KEY, (Runnable) CashierServer::stop);
        }
        return running;
    }

    /** Stops the running server (its dispatcher thread keeps a JVM alive otherwise). */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
            System.getProperties().remove(STOPPER_KEY);
        }
    }

    // ---- test API ----

    /** Forgets sessions and orders; the account is back to its default (no balance, password or card). */
    public synchronized void reset() {
        sessions.clear();
        orders.clear();
        hubStyle = 0;
        lastOrderId = null;
        noticeUrl = BASE_URL + "/help";
        adUrl = BASE_URL + "/ad.png";
        loginName = "13800138000";
        accountType = "R";
        payPwd = null;
        balance = 0;
        balanceA = 0;
        noPwdLimit = 10000;
        cards.clear();
        discounts.clear();
        minPayFee.clear();
    }

    /** The least amount (fen) the pay type takes from now on. */
    public synchronized void setMinPayFee(int payType, int fen) {
        minPayFee.put(payType, fen);
    }

    /** PayHubLeadFlag sent from now on: 0 normal hub, 1 wallet hub, 2 mini hub. */
    public synchronized void setHubStyle(int payHubLeadFlag) {
        hubStyle = payHubLeadFlag;
    }

    /** Marks the order paid (as the payer's bank or channel would); a paid charge credits the balance. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (!PAID.equals(o.status)) {
            o.status = PAID;
            if (o.charge) {
                balance += o.price * (100 - typeOf(o.payType).rate) / 100;
            }
        }
    }

    /** The link of the session's activity notice (any text, e.g. without "http://"). */
    public synchronized void setNoticeUrl(String url) {
        noticeUrl = url;
    }

    /** The ad image url sent with the session (the server serves /ad.png under any query). */
    public synchronized void setAdImageUrl(String url) {
        adUrl = url;
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** "OPEN", "PAID" or "CLOSED" (dropped with IgnoreLast 1), or null for an unknown order. */
    public synchronized String orderStatus(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.status;
    }

    /** The PayInfo JSON text the order was made with, or null. */
    public synchronized String orderPayInfo(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.payInfo;
    }

    /** Binds a card to the account of the order (the one account). */
    public synchronized void addCard(String orderId, String bank, String cardType, String cardNo) {
        if (!orders.containsKey(orderId)) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        addBoundCard(bank, cardType, cardNo);
    }

    /** Binds a card to the account and returns its bindid. */
    public synchronized String addBoundCard(String bank, String cardType, String cardNo) {
        String bindid = "BD" + next();
        cards.add(bindid + "," + bank + "," + cardType + "," + cardNo);
        return bindid;
    }

    /** Unbinds the card (as its bank does when the binding expires): an order with it gets 6420. */
    public synchronized void removeCard(String bindid) {
        cards.removeIf(card -> card.startsWith(bindid + ","));
    }

    public synchronized List<String> boundCards() {
        return new ArrayList<>(cards);
    }

    public synchronized void setBalance(long fen) {
        balance = fen;
    }

    public synchronized long balance() {
        return balance;
    }

    public synchronized void setBalanceA(long fen) {
        balanceA = fen;
    }

    public synchronized long balanceA() {
        return balanceA;
    }

    /** Sets the pay password (as the payer types it) and makes the account "T"; null clears it ("R"). */
    public synchronized void setPayPassword(String pwd) {
        payPwd = pwd;
        accountType = pwd == null ? "R" : "T";
    }

    /** The pay password as last received (SetAccountInfo sends it encoded), or null. */
    public synchronized String payPassword() {
        return payPwd;
    }

    /** Discount (percent) sent for the pay type from the next session on; above 100 adds a fee. */
    public synchronized void setDiscount(int payType, int percent) {
        discounts.put(payType, percent);
    }

    public synchronized void setNoPwdLimit(int fen) {
        noPwdLimit = fen;
    }

    public synchronized int noPwdLimit() {
        return noPwdLimit;
    }

    /** "Q" not logged in, "R" registered, "T" with a pay password. */
    public synchronized void setAccountType(String type) {
        accountType = type;
    }

    public FastPayHandler fastPay() {
        return fastPay;
    }

    // ---- commands ----

    private void command(HttpExchange ex) throws IOException {
        String cmd = ex.getHttpContext().getPath().substring(1);
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = "POST".equals(ex.getRequestMethod())
                    ? answer(cmd, new JSONObject(body)) : reply(1000, "请使用POST");
        } catch (JSONException e) {
            reply = reply(1000, "请求格式错误");
        }
        with(reply, "CmdID", cmd);
        respond(ex, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(String cmd, JSONObject req) {
        if ("BegSession".equals(cmd)) {
            return begSession(req);
        }
        Session s = sessions.get(req.optString("Token", ""));
        if (s == null) {
            return reply(2020, "会话已失效，请重新进入收银台");
        }
        switch (cmd) {
            case "Order":
                return order(s, req);
            case "Query":
                return query(req);
            case "SetAccountInfo":
                return setAccountInfo(s, req);
            case "AccountChange":
                return accountChange(s, req);
            default:
                return paypwdCheck(s, req);
        }
    }

    private JSONObject begSession(JSONObject req) {
        String xml = req.optString("CpXml", "");
        if (xml.trim().isEmpty()) {
            return reply(1001, "缺少订单信息");
        }
        long price;
        try {
            price = Long.parseLong(tag(xml, "Price").trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            return reply(1002, "缺少价格");
        }
        Session s = new Session();
        s.token = "TK" + next();
        s.transId = "TR" + next();
        s.feeId = "FE" + next();
        s.appId = tag(xml, "AppID");
        s.waresName = tag(xml, "WaresName").isEmpty() ? "商品" : tag(xml, "WaresName");
        s.cpOrderId = tag(xml, "CpOrderID");
        s.price = price;
        sessions.put(s.token, s);
        JSONObject r = with(reply(0, ""),
                "OrderInfo", orderSchema(s),
                "clientCfg", obj("CfgVersion", CFG_VERSION),
                "userInfo", user(s),
                "viewInfo", view(),
                "adInfo", obj("ImageUrl", adUrl),
                "AccountInfo", account(),
                "RechrTypeList", chargeTypes(),
                "ActivityList", new JSONArray().put(obj("Title", "充值酷币送赠币", "Url", noticeUrl)));
        // The settings are sent only when the SDK does not have this version yet.
        if (!CFG_VERSION.equals(req.optString("CfgVersion", ""))) {
            with(r, "ParamList", params());
        }
        return r;
    }

    private JSONObject order(Session s, JSONObject req) {
        int payType = req.optInt("PayType", -1);
        long price = req.optLong("Price", 0);
        String payInfo = req.optString("PayInfo", "");
        String transId = req.optString("TransID", "");
        // A charge of the wallet carries no TransID (nor FeeID).
        boolean charge = transId.isEmpty();
        Type type = typeOf(payType);
        if (!charge && !transId.equals(s.transId)) {
            return reply(4101, "订单号不存在");
        }
        if (type == null || (charge && payType == 5)) {
            return reply(6200, "不支持的支付方式");
        }
        if (price <= 0) {
            return reply(4230, "支付金额有误");
        }
        if (price < min(type) || price > type.max) {
            return reply(6200, "金额超出" + type.desc + "的支付范围");
        }
        JSONObject info = parse(payInfo);
        if ((payType == 1 || payType == 2)
                && (info.optString("CardNo").isEmpty() || info.optString("CardPwd").isEmpty())) {
            return reply(6201, "请输入卡号和密码");
        }
        if (payType == 5 || payType == 6) {
            String given = req.optString("PayPwd", "");
            if (!given.isEmpty() && wrongPwd(given)) {
                return reply(6411, "支付密码错误");
            }
            if (given.isEmpty() && needPwd(price)) {
                return reply(6410, "超过免密支付额度，请输入支付密码");
            }
        }
        String bindid = info.optString("bindid", "");
        if (payType == 6 && !bindid.isEmpty() && !hasCard(bindid)) {
            return reply(6420, "该银行卡已失效，请重新绑卡");
        }
        long bonus = Math.min(balanceA, req.has("Balance_A") ? req.optLong("Balance_A") : balanceA);
        if (payType == 5 && price > balance + bonus) {
            return reply(9876, "酷币余额不足，请先充值");
        }
        List<Order> unpaid = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.session == s && OPEN.equals(o.status)) {
                unpaid.add(o);
            }
        }
        if (!unpaid.isEmpty()) {
            Order prev = unpaid.get(unpaid.size() - 1);
            if (req.optInt("IgnoreLast", 0) == 0) {
                JSONObject r = prev.payType == payType
                        ? reply(6110, "上一笔订单正在确认支付结果")
                        : reply(6111, "您有一笔订单正在支付中");
                return with(r, "OrderInfo", orderRef(prev, s), "ViewSchema", view());
            }
            for (Order o : unpaid) {
                o.status = CLOSED;
            }
        }
        Order o = new Order();
        o.id = "OD" + next();
        o.session = s;
        o.payType = payType;
        o.payInfo = payInfo;
        o.price = price;
        o.charge = charge;
        orders.put(o.id, o);
        lastOrderId = o.id;
        if (payType == 5) {
            long fromBonus = Math.min(bonus, price);
            balanceA -= fromBonus;
            balance -= price - fromBonus;
            o.status = PAID;
        }
        return with(reply(0, ""), "OrderInfo", orderRef(o, s), "ViewSchema", view());
    }

    private JSONObject query(JSONObject req) {
        Order o = orders.get(req.optString("OrderID", ""));
        if (o == null) {
            return reply(4101, "订单号不存在");
        }
        if (OPEN.equals(o.status)) {
            return reply(6900, "订单处理中");
        }
        if (CLOSED.equals(o.status)) {
            return reply(6904, "订单已关闭");
        }
        Session s = o.session;
        return with(reply(0, ""),
                "AppRespSign", sign(o, s),
                "OrderInfo", orderSchema(s),
                "AccountInfo", account(),
                "ViewSchema", view(),
                "RechrTypeList", chargeTypes(),
                "NotifyUrl", new JSONArray().put(obj("notifyUrl", BASE_URL + "/return?OrderID=" + o.id)));
    }

    /** With NoPwdLimit: sets the limit (PayPwd must be the current password). Without: sets PayPwd (OldPayPwd must be the current one). */
    private JSONObject setAccountInfo(Session s, JSONObject req) {
        String pwd = req.optString("PayPwd", "");
        if (req.has("NoPwdLimit")) {
            int limit = req.optInt("NoPwdLimit", -1);
            if (limit < 0) {
                return reply(4230, "免密额度有误");
            }
            if (wrongPwd(pwd)) {
                return reply(6411, "支付密码错误");
            }
            noPwdLimit = limit;
        } else {
            if (pwd.isEmpty()) {
                return reply(4210, "支付密码不能为空");
            }
            if (wrongPwd(req.optString("OldPayPwd", ""))) {
                return reply(6411, "原支付密码错误");
            }
            setPayPassword(pwd);
        }
        return with(reply(0, ""), "AccountInfo", account(), "userInfo", user(s));
    }

    /** The payer signed in as LoginName: the one account takes that name, and "Q" becomes "R". */
    private JSONObject accountChange(Session s, JSONObject req) {
        loginName = req.optString("LoginName", loginName);
        accountType = "Q".equals(accountType) ? "R" : accountType;
        return with(reply(0, ""), "AccountInfo", account(), "RechrTypeList", chargeTypes(), "userInfo", user(s));
    }

    private JSONObject paypwdCheck(Session s, JSONObject req) {
        if (payPwd == null) {
            return reply(4210, "尚未设置支付密码");
        }
        if (!samePwd(payPwd, req.optString("PayPwd", ""))) {
            return reply(6411, "支付密码错误");
        }
        return with(reply(0, ""), "AccountInfo", account(), "userInfo", user(s));
    }

    // ---- reply parts ----

    private JSONObject orderSchema(Session s) {
        JSONArray types = new JSONArray();
        for (Type t : PAY_TYPES) {
            types.put(payType(t, s.price));
        }
        return obj("AppName", s.appId.isEmpty() ? "应用" : "应用" + s.appId,
                "WaresName", s.waresName,
                "TransID", s.transId,
                "Feeinfo", obj("FeeID", s.feeId, "Price", s.price,
                        "FeeTip", s.waresName + " " + (s.price / 100) + "." + String.format("%02d", s.price % 100) + "元"),
                "PaytypeList", types);
    }

    /** reqPayPwd and fastPayIndex follow the account; price -1 = a charge type (amount not known). */
    private JSONObject payType(Type t, long price) {
        boolean pwd = (t.type == 5 || t.type == 6) && price > 0 && needPwd(price);
        return obj("PayType", t.type, "PayTypeDesc", t.desc, "Discount", discounts.getOrDefault(t.type, 100), "IfSplit", 0,
                "Minpayfee", min(t), "MaxPayFee", t.max, "RechrRate", t.rate,
                "fastPayIndex", t.type == 6 && !cards.isEmpty() ? 0 : -1,
                "reqPayPwd", pwd ? 1 : 0, "PayTypeInfo", t.info);
    }

    private JSONArray chargeTypes() {
        JSONArray list = new JSONArray();
        for (int type : CHARGE_TYPES) {
            list.put(payType(typeOf(type), -1));
        }
        return list;
    }

    private JSONObject account() {
        JSONArray resources = new JSONArray().put(obj("ResrcType", 10, "ResrcInfo", String.valueOf(balance)));
        if (!cards.isEmpty()) {
            resources.put(obj("ResrcType", 20,
                    "ResrcInfo", URLEncoder.encode(String.join("&", cards), StandardCharsets.UTF_8)));
        }
        return obj("LoginName", loginName, "AccountID", "AC" + loginName, "AccountType", accountType,
                "AStatus", 0, "tips", "", "NoPwdLimit", noPwdLimit, "Balance_A", balanceA,
                "ResrcList", resources, "RechrTypeList", chargeTypes());
    }

    private JSONObject user(Session s) {
        return obj("Token", s.token, "TExpire", System.currentTimeMillis() / 1000 + 7200,
                "LoginName", loginName, "UserID", "U" + loginName, "Voucher", "", "VoExpire", 0);
    }

    private JSONObject view() {
        return obj("LeadRegFlag", 0, "PayHubLeadFlag", hubStyle, "RegInfo", "",
                "Shows", obj("401", "推荐", "6", "无需开通网银", "1", "手续费5%"));
    }

    /** The order as OrderRsp reads it: id, serving channel (9 = Tenpay plugin) and pay parameter. */
    private static JSONObject orderRef(Order o, Session s) {
        String param;
        switch (o.payType) {
            case 401:
            case 501:
                param = "out_trade_no=\"" + o.id + "\"&subject=\"" + s.waresName + "\"&total_fee=\"" + o.price + "\"";
                break;
            case 402:
            case 502:
                param = "token_id=TP" + o.id + "&bargainor_id=1900000109&order_id=" + o.id;
                break;
            case 4:
                param = "201" + o.id.replaceAll("\\D", "");
                break;
            case 6:
                param = obj("TokenID", o.id).toString();
                break;
            default:
                param = "";
        }
        int channel = o.payType == 402 || o.payType == 502 ? 9 : o.payType;
        return obj("OrderID", o.id, "payChannel", channel, "PayParam", param);
    }

    /** Hex SHA-256 of the paid order's fields, handed to the app as its result sign. */
    private static String sign(Order o, Session s) {
        String data = "TransID=" + s.transId + "&CpOrderID=" + s.cpOrderId + "&OrderID=" + o.id
                + "&PayType=" + o.payType + "&Price=" + o.price + "&Result=0";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private long next() {
        return ++seq;
    }

    private int min(Type t) {
        return minPayFee.getOrDefault(t.type, t.min);
    }

    private boolean needPwd(long price) {
        return payPwd != null && price > noPwdLimit;
    }

    private boolean wrongPwd(String given) {
        return payPwd != null && !samePwd(payPwd, given);
    }

    private boolean hasCard(String bindid) {
        return cards.stream().anyMatch(card -> card.startsWith(bindid + ","));
    }
}
