// Stand-in for the wallet payment server, which is not rebuilt here. It runs on 127.0.0.1 (a free
// port) for tests and runs, speaks the SDK's wire format ({"ret", "msg", "content"}), knows the
// user by the Cookie header (BDUSS=... or token=...) and answers each request from what it holds
// and from stubs/resources/wallet_server_data.json (accounts, merchants, card bins, plugins).
// It also serves each plugin's apk (the app's assets/plugins) and a placeholder icon (plugin_icon.png).
package walletserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WalletServer {

    /** One route: the request's parameters and the cookie's account (null when none) in, content out. */
    private interface Route {
        Object answer(Map<String, String> params, JSONObject account) throws Exception;
    }

    /** An answer with ret != 0. */
    public static class Fail extends Exception {
        final int ret;

        public Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();

    static {
        route("/api/user/info", WalletServer::userInfo);
        route("/api/card/info", WalletServer::cardInfo);
        route("/api/card/check", WalletServer::checkCard);
        route("/api/score/tip", WalletServer::scoreTip);
        route("/api/pcpwd/check", WalletServer::checkPcPwd);
        route("/api/plugin/config", WalletServer::pluginConfig);
        route("/api/directpay", WalletServer::directPay);
        route("/api/pwd/set", WalletServer::setPwd);
        route("/api/card/bind", WalletServer::bindCard);
        route("/api/card/channels", WalletServer::signChannels);
        route("/api/balance/changed", WalletServer::balanceChanged);
        route("/api/transfer/waiting_recv", WalletServer::waitingRecv);
    }

    private static HttpServer sServer;

    /** The data file, loaded afresh at each start; routes may change it (bind a card, set a password). */
    public static JSONObject data;

    public static String host;

    private static Context sContext;

    private static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** Starts the server and points the app's DebugConfig setting at it. */
    public static synchronized void start(Context context) throws IOException, JSONException {
        stop();
        InputStream in = WalletServer.class.getClassLoader().getResourceAsStream("wallet_server_data.json");
        data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        sContext = context.getApplicationContext();
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sServer.createContext("/", WalletServer::serve);
        sServer.start();
        host = "http://127.0.0.1:" + sServer.getAddress().getPort();
        SharedPreferences prefs = context.getSharedPreferences("wallet_debug_config", Context.MODE_PRIVATE);
        prefs.edit().putString("wallet_https_host", host)
                .putString("wallet_plugin_host", host + "/api/plugin/config")
                .putString("wallet_passport_host", host + "/passport").commit();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] file = path.startsWith("/plugins/") ? pluginFile(path.substring("/plugins/".length())) : null;
            if (file != null) {
                send(exchange, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", file);
                return;
            }
            Route route = ROUTES.get(path);
            if (route == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String query = "POST".equals(exchange.getRequestMethod())
                    ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            Object content;
            synchronized (WalletServer.class) {
                content = route.answer(parse(query), account(exchange.getRequestHeaders().getFirst("Cookie")));
            }
            answer.put("ret", 0).put("msg", "").put("content", content);
        } catch (Fail e) {
            put(answer, e.ret, e.getMessage());
        } catch (Exception e) {
            put(answer, 1, String.valueOf(e));
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** "<name>.apk": the plugin's apk from the app's assets; "<name>.png": the placeholder icon; else null (404). */
    private static byte[] pluginFile(String file) throws Exception {
        boolean apk = file.endsWith(".apk");
        String name = file.substring(0, Math.max(0, file.length() - 4));
        boolean known = false;
        synchronized (WalletServer.class) {
            JSONArray plugins = data.getJSONArray("plugins");
            for (int i = 0; i < plugins.length(); i++) {
                known |= plugins.getJSONObject(i).getString("name").equals(name);
            }
        }
        if (!known || !(apk || file.endsWith(".png"))) {
            return null;
        }
        return readAll(apk ? sContext.getAssets().open("plugins/" + file)
                : WalletServer.class.getClassLoader().getResourceAsStream("plugin_icon.png"));
    }

    private static void put(JSONObject answer, int ret, String msg) {
        try {
            answer.put("ret", ret).put("msg", msg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(query)) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The account named by "BDUSS=..." or "token=..." in the cookie, or null; a login it does not know has expired. */
    private static JSONObject account(String cookie) throws JSONException, Fail {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        JSONArray accounts = data.getJSONArray("accounts");
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length < 2 || TextUtils.isEmpty(kv[1])) {
                continue;
            }
            String field = "BDUSS".equals(kv[0]) ? "bduss" : "token".equals(kv[0]) ? "token" : null;
            for (int i = 0; field != null && i < accounts.length(); i++) {
                if (kv[1].equals(accounts.getJSONObject(i).optString(field))) {
                    return accounts.getJSONObject(i);
                }
            }
            if (field != null) {
                throw new Fail(-8, "登录已失效，请重新登录");
            }
        }
        return null;
    }

    public static JSONObject needLogin(JSONObject account) throws Fail {
        if (account == null) {
            throw new Fail(-8, "登录已失效，请重新登录");
        }
        return account;
    }

    /** The account's bound cards as the client reads them (CardData.BondCard). */
    public static JSONArray boundCards(JSONObject account) throws JSONException {
        JSONArray cards = account.getJSONArray("cards");
        JSONArray result = new JSONArray();
        for (int i = 0; i < cards.length(); i++) {
            result.put(new JSONObject(cards.getJSONObject(i).toString())
                    .put("true_name", account.optString("true_name"))
                    .put("certificate_code", account.optString("certificate_code")));
        }
        return result;
    }

    public static JSONObject boundCard(JSONObject account, String cardNo) throws JSONException {
        JSONArray cards = account == null ? new JSONArray() : account.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).optString("account_no").equals(cardNo)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    /** The longest bin that starts the card number, or null. */
    public static JSONObject bin(String cardNo) throws JSONException {
        JSONArray bins = data.getJSONArray("bins");
        JSONObject found = null;
        for (int i = 0; i < bins.length(); i++) {
            String bin = bins.getJSONObject(i).getString("bin");
            if (cardNo.startsWith(bin) && (found == null || bin.length() > found.getString("bin").length())) {
                found = bins.getJSONObject(i);
            }
        }
        return found;
    }

    static boolean luhn(String cardNo) {
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return cardNo.length() > 0 && sum % 10 == 0;
    }

    /** A card lookup for the bin: its bank, and the fields the page must ask (the identity only before a first card). */
    static JSONObject cardLookup(JSONObject bin, boolean askCredit, JSONObject account) throws JSONException {
        boolean identityKnown = account != null && account.getJSONArray("cards").length() > 0;
        JSONObject required = new JSONObject().put("valid_code", askCredit ? "1" : "0")
                .put("valid_date", askCredit ? "1" : "0")
                .put("true_name", identityKnown ? "0" : "1")
                .put("certificate_code", identityKnown ? "0" : "1");
        return new JSONObject()
                .put("card_info", new JSONObject().put("card_type", bin.getInt("card_type"))
                        .put("bank_no", bin.getString("bank_code")).put("bank_name", bin.getString("bank_name")))
                .put("channel_info", new JSONObject().put("card_item_required", required));
    }

    /** One point a yuan; the amount is in fen. */
    static long points(String amount) {
        return amount.matches("\\d+") ? Long.parseLong(amount) / 100 : 0;
    }

    private static String param(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    // ---- routes ----

    static Object userInfo(Map<String, String> params, JSONObject account) throws Exception {
        needLogin(account);
        JSONObject user = new JSONObject().put("true_name", account.optString("true_name"))
                .put("certificate_code", account.optString("certificate_code"))
                .put("has_mobile_pwd", TextUtils.isEmpty(account.optString("pay_pwd")) ? "0" : "1");
        JSONObject easypay = new JSONObject().put("bind_card_arr", boundCards(account))
                .put("buyer_user_id", account.optString("user_id"));
        return new JSONObject().put("user", user).put("pay", new JSONObject().put("easypay", easypay));
    }

    static Object cardInfo(Map<String, String> params, JSONObject account) throws Exception {
        String cardNo = param(params, "card_no").replace(" ", "");
        if (cardNo.length() == 0) {
            cardNo = param(params, "bind_card_no");
        }
        JSONObject bin = bin(cardNo);
        boolean checked = luhn(cardNo);
        if (bin == null) {
            // the page offers the bank list, after showing the number when it also fails the check
            if (!checked) {
                throw new Fail(100028, "卡号校验未通过，请确认卡号：");
            }
            throw new Fail(100010, "未能识别该卡所属银行，请选择银行");
        }
        int cardType = bin.getInt("card_type");
        if (cardType != 1 && cardType != 2) {
            throw new Fail(100026, "暂不支持该类型的银行卡，请更换其他银行卡");
        }
        JSONObject bound = boundCard(account, cardNo);
        if (bound != null && "bind_card".equals(param(params, "biz_type"))) {
            throw new Fail(100040, "该卡已绑定，请更换其他银行卡");
        }
        JSONObject content = cardLookup(bin, cardType == 1 && bound == null, account);
        if (!checked) {
            content.put("algorithm_check_info", new JSONObject().put("code", 100027)
                    .put("msg", "卡号可能有误，确认继续使用该卡号吗？"));
        }
        return content;
    }

    static Object checkCard(Map<String, String> params, JSONObject account) throws Exception {
        needLogin(account);
        String name = param(params, "true_name");
        String id = param(params, "identity_code");
        if (name.length() > 0 && !name.equals(account.optString("true_name"))) {
            throw new Fail(100031, "姓名与账户实名信息不符");
        }
        if (id.length() > 0 && !id.equalsIgnoreCase(account.optString("certificate_code"))) {
            throw new Fail(100032, "证件号与账户实名信息不符");
        }
        if (!param(params, "mobile").equals(account.optString("mobile"))) {
            throw new Fail(100033, "手机号与银行预留手机号不符");
        }
        JSONObject bin = bin(param(params, "card_no"));
        String channelNo = param(params, "channel_no");
        return new JSONObject().put("send_sms_by_bfb", true)
                .put("channel_no", channelNo.length() > 0 || bin == null ? channelNo : bin.getString("bank_code"))
                .put("sms_pattern", "^\\d{6}$").put("sms_length", 6).put("sms_type", 0)
                .put("is_mobile_pwd", TextUtils.isEmpty(account.optString("pay_pwd")) ? 0 : 1);
    }

    static Object scoreTip(Map<String, String> params, JSONObject account) throws Exception {
        long points = points(param(params, "total_amount"));
        return new JSONObject().put("score_tip", points > 0 ? "本次支付可获得" + points + "积分" : "");
    }

    static Object checkPcPwd(Map<String, String> params, JSONObject account) throws Exception {
        needLogin(account);
        if (!param(params, "pc_pwd").equals(account.optString("pc_pwd"))) {
            throw new Fail(100030, "密码错误，请重新输入");
        }
        String sessionKey = UUID.randomUUID().toString();
        account.put("session_key", sessionKey);
        return new JSONObject().put("session_key", sessionKey);
    }

    static Object pluginConfig(Map<String, String> params, JSONObject account) throws Exception {
        Map<String, String> local = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().startsWith("plugin_info[") && entry.getKey().endsWith("]")) {
                String name = entry.getKey().substring(12, entry.getKey().length() - 1);
                local.put(name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name, entry.getValue());
            }
        }
        JSONArray plugins = data.getJSONArray("plugins");
        JSONArray result = new JSONArray();
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            String name = plugin.getString("name");
            String version = plugin.getString("version");
            boolean older = !local.containsKey(name) || compareVersion(local.get(name), version) < 0;
            result.put(new JSONObject().put("name", name).put("key", name).put("version", version)
                    .put("url", host + "/plugins/" + name + ".apk")
                    .put("update", older ? (plugin.optBoolean("force") ? "2" : "1") : "0")
                    .put("info", plugin.optString("info")).put("size", plugin.optString("size"))
                    .put("icon_url", host + "/plugins/" + name + ".png"));
        }
        return new JSONObject().put("plugin", new JSONObject().put("data", result));
    }

    /** The order's pay content: its merchant, amount and the buyer with the cards (none logged out). */
    static Object directPay(Map<String, String> params, JSONObject account) throws Exception {
        Map<String, String> order = parse(param(params, "order_info"));
        JSONObject sp = data.getJSONObject("sps").optJSONObject(param(order, "sp_no"));
        if (sp == null || !param(order, "total_amount").matches("\\d+")) {
            throw new Fail(100001, "订单信息有误");
        }
        JSONObject content = account == null ? new JSONObject().put("pay", new JSONObject()
                .put("easypay", new JSONObject())) : (JSONObject) userInfo(params, account);
        content.getJSONObject("pay").put("cashdesk_type", account == null ? "0" : "1").getJSONObject("easypay")
                .put("service", param(order, "service_code")).put("amount", param(order, "total_amount"))
                .put("trans_need_to_pay", param(order, "total_amount"));
        return content.put("sp", sp);
    }

    /** Sets the pay password after a PC password check (its session_key). */
    static Object setPwd(Map<String, String> params, JSONObject account) throws Exception {
        needLogin(account);
        if (!param(params, "session_key").equals(account.optString("session_key", null))) {
            throw new Fail(100045, "验证已失效，请重新验证");
        }
        if (!param(params, "mobile_pwd").matches("\\d{6}")) {
            throw new Fail(100048, "支付密码须为6位数字，请重新设置");
        }
        account.put("pay_pwd", param(params, "mobile_pwd")).remove("session_key");
        return new JSONObject();
    }

    /** Binds the card once the SMS code (the mobile's last six digits) matches; with an order, pays it too. */
    static Object bindCard(Map<String, String> params, JSONObject account) throws Exception {
        needLogin(account);
        String mobile = param(params, "mobile");
        if (mobile.length() < 6 || !param(params, "sms_code").equals(mobile.substring(mobile.length() - 6))) {
            throw new Fail(100035, "短信验证码错误，请重新获取");
        }
        String cardNo = param(params, "card_no");
        JSONObject bank = bin(cardNo);
        JSONArray bins = data.getJSONArray("bins");
        for (int i = 0; bank == null && i < bins.length(); i++) {
            if (bins.getJSONObject(i).getString("bank_code").equals(param(params, "channel_no"))) {
                bank = bins.getJSONObject(i);
            }
        }
        if (bank == null) {
            throw new Fail(100010, "未能识别该卡所属银行，请选择银行");
        }
        if (boundCard(account, cardNo) == null) {
            account.getJSONArray("cards").put(new JSONObject().put("account_no", cardNo)
                    .put("bank_name", bank.getString("bank_name")).put("bank_code", bank.getString("bank_code"))
                    .put("card_type", bank.getInt("card_type")).put("valid_date", param(params, "valid_date"))
                    .put("verify_code", param(params, "valid_code")));
        }
        Map<String, String> order = parse(param(params, "order_info"));
        if (order.isEmpty()) {
            return new JSONObject();
        }
        long points = points(param(order, "total_amount"));
        // a merchant with a coupon offer hands it to the payer
        JSONObject sp = data.getJSONObject("sps").optJSONObject(param(order, "sp_no"));
        JSONObject answer = new JSONObject();
        if (sp != null && sp.has("coupon_msg")) {
            answer.put("coupon_msg", sp.getString("coupon_msg")).put("coupon_find_prompt", sp.optString("coupon_find_prompt"));
        }
        return answer.put("paytype_desc", bank.getString("bank_name") + (bank.getInt("card_type") == 1
                ? "信用卡" : "储蓄卡") + "(" + cardNo.substring(Math.max(0, cardNo.length() - 4)) + ")")
                .put("notify", param(params, "order_info") + "&pay_result=1")
                .put("score_tip", points > 0 ? "本次支付获得" + points + "积分" : "");
    }

    /** The banks a card of an unknown bin can be signed with: one channel a bin, shaped as a card lookup. */
    static Object signChannels(Map<String, String> params, JSONObject account) throws Exception {
        if (!param(params, "card_no").matches("\\d{16,19}")) {
            throw new Fail(100029, "该卡号暂无可签约的银行，请更换其他银行卡");
        }
        JSONArray bins = data.getJSONArray("bins");
        JSONArray channels = new JSONArray();
        for (int i = 0; i < bins.length(); i++) {
            JSONObject bin = bins.getJSONObject(i);
            int cardType = bin.getInt("card_type");
            if (cardType == 1 || cardType == 2) {
                channels.put(cardLookup(bin, cardType == 1, account));
            }
        }
        return new JSONObject().put("channel_list", channels);
    }

    /** Whether the account's balance changed since the user last looked. */
    static Object balanceChanged(Map<String, String> params, JSONObject account) throws Exception {
        return new JSONObject().put("has_new_balance", needLogin(account).optBoolean("new_balance"));
    }

    /** How many transfers wait for the account to receive them. */
    static Object waitingRecv(Map<String, String> params, JSONObject account) throws Exception {
        return new JSONObject().put("waiting_recv_count", needLogin(account).optInt("waiting_recv"));
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
