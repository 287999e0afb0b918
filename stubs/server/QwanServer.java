/*
 * QwanServer: a stand-in replacement for the QwanApp back end, which can't be had.
 * It answers the app's form-urlencoded POSTs (paths in ProtocolConst) with
 * {"res_code","res_msg","data"} JSON, and serves generated PNGs under /img/<name>.png.
 * All state is kept in memory, seeded from seed.json (beside this class on the classpath);
 * reset() puts it back to the seed. One signed-in traveller (seed users[0]) stands in for sign-in.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class QwanServer {
    /** The String fields of the app's ORDERDETAIL, all sent with every order. */
    private static final String[] ORDER_FIELDS = {"orderId", "orderNo", "orderStatus", "userOrderStatus",
            "serviceType", "serviceId", "serviceContent", "serviceTarget", "bookingDate", "startTime", "duration",
            "mobile", "address", "bookingAreaId", "bookingAreaName", "sayContent", "totalPrice", "currentUnitPrice",
            "unit", "recievePerson", "chargeLogo", "cover", "carModel", "carLevel", "carLoad", "luggageSpace",
            "linkMan", "otherPrice", "otherPriceDesc", "unSubRuleName", "unSubRuleContent", "unSubRuleDesc",
            "serviceSchedule", "createTime", "paymentTime", "acceptTime", "refuseTime", "closeTime", "confirmTime",
            "countDownTime", "refuseReason"};
    private static final String[] RULE_FIELDS = {"unSubRuleName", "unSubRuleContent", "unSubRuleDesc"};
    private static final String BAD_STATUS = "订单状态不允许此操作";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Random RANDOM = new SecureRandom();

    private static HttpServer server;
    private static int serverPort = -1;
    private static String seedText;
    private static JSONObject state;
    private static int orderSeq;
    /** Orders evaluations made within the same minute. */
    private static int evaluationSeq;
    /** "http://<Host>/img/" of the request being handled (set under the lock). */
    private static String imgBase = "";

    /** Thrown by a handler to answer res_code "0" with the message. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    // ---------------------------------------------------------------- public API

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("QwanServer listening on http://0.0.0.0:" + port + "/");
    }

    /** Starts serving on the port (no-op if already running there). Loads the seed on first use. */
    public static synchronized void start(int port) {
        if (server != null && serverPort == port) return;
        stop();
        if (state == null) reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
            s.createContext("/", QwanServer::exchange);
            s.start();
            server = s;
            serverPort = port;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        serverPort = -1;
    }

    /** Puts the state back to the seed. */
    public static synchronized void reset() {
        try {
            if (seedText == null) {
                InputStream in = QwanServer.class.getResourceAsStream("seed.json");
                if (in == null) throw new IllegalStateException("seed.json not found beside QwanServer.class");
                seedText = new String(readAll(in), "UTF-8");
            }
            state = new JSONObject(seedText);
            state.put("trades", new JSONArray());
            orderSeq = 0;
            evaluationSeq = 0;
            for (JSONObject o : list(state.getJSONArray("orders"))) normalizeSeedOrder(o);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    /** The live state object (seed layout plus "trades"); changes show in later replies. */
    public static synchronized JSONObject state() {
        if (state == null) reset();
        return state;
    }

    /** What a WeChat payment notice would do: the trade becomes SUCCESS and its unpaid order paid. */
    public static synchronized void markTradePaid(String outTradeNo) {
        try {
            JSONObject trade = find(state().getJSONArray("trades"), "outTradeNo", outTradeNo);
            if (trade == null) return;
            trade.put("state", "SUCCESS");
            JSONObject order = find(state.getJSONArray("orders"), "orderId", s(trade, "orderId"));
            if (order != null && "0".equals(s(order, "userOrderStatus"))) setPaid(order);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("img/")) {
                send(ex, "image/png", png(path.substring(4).replaceFirst("\\.png$", "")));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort();
            }
            JSONObject reply = new JSONObject();
            synchronized (QwanServer.class) {
                imgBase = "http://" + host + "/img/";
                try {
                    if (state == null) reset();
                    Object data = handle(path, params);
                    reply.put("res_code", "1").put("res_msg", "成功").put("data", data);
                } catch (Fail f) {
                    reply.put("res_code", "0").put("res_msg", f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new JSONObject().put("res_code", "0").put("res_msg", "服务器错误");
                }
            }
            send(ex, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // a malformed pair is skipped
            }
        }
    }

    /** A 64x64 PNG of one colour derived from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() * 0x9E3779B1 >>> 8) | 0x303030;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- endpoints

    private static Object handle(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "home/index": return index(p);
            case "home/event": return events(p);
            case "user/location": {
                traveller().put("latitude", g(p, "latitude")).put("longitude", g(p, "longitude"));
                return new JSONObject();
            }
            case "local/list": return localList(p);
            case "local/click": {
                JSONObject local = find(state.getJSONArray("locals"), "localId", g(p, "localId"));
                if (local == null) throw new Fail("当地人不存在");
                local.put("clicks", local.optInt("clicks") + 1);
                return new JSONObject();
            }
            case "area/list": return new JSONArray(state.getJSONArray("areas").toString());
            case "app/version": {
                JSONObject v = state.getJSONObject("version");
                return new JSONObject().put("versionCode", v.optInt("versionCode"))
                        .put("versionName", s(v, "versionName")).put("downloadUrl", s(v, "downloadUrl"));
            }
            case "order/list": return orderList();
            case "order/detail": return orderJson(order(p));
            case "order/create": return createOrder(p);
            case "pay/balance": return payBalance(p);
            case "pay/wechat": return payWechat(p);
            case "pay/status": {
                // Answers from the trade kept in memory rather than from a WeChat order query, so
                // trade_state reads NOTPAY until markTradePaid sets it to SUCCESS.
                JSONObject trade = find(state.getJSONArray("trades"), "outTradeNo", g(p, "outTradeNo"));
                if (trade == null) throw new Fail("交易不存在");
                return new JSONObject().put("trade_state", s(trade, "state"));
            }
            case "order/reject": {
                JSONObject o = need(order(p), "orderStatus", "1");
                setStatus(o, "2", "refuseTime").put("refuseReason", g(p, "reason"));
                return orderJson(o);
            }
            case "order/accept": return orderJson(setStatus(need(order(p), "orderStatus", "1"), "3", "acceptTime"));
            case "order/close":
                return orderJson(setStatus(need(order(p), "userOrderStatus", "0", "2"), "6", "closeTime"));
            case "order/complete":
                return orderJson(setStatus(need(order(p), "userOrderStatus", "3"), "4", "confirmTime"));
            case "evaluation/detail": return evaluation(order(p));
            case "evaluation/user": {
                JSONObject o = need(need(order(p), "orderStatus", "4", "5"), "userOrderStatus", "4");
                o.put("userOrderStatus", "5").put("userOrderLevel", g(p, "level")).put("userContent", g(p, "content"))
                        .put("userEvaluationTime", now()).put("userEvaluationSeq", ++evaluationSeq);
                return orderJson(o);
            }
            case "evaluation/local": {
                JSONObject o = need(order(p), "orderStatus", "4");
                o.put("orderStatus", "5").put("localOrderLevel", g(p, "level")).put("localContent", g(p, "content"))
                        .put("localEvaluationTime", now());
                return orderJson(o);
            }
            case "refund/amount": return new JSONObject().put("userRefundFee", money(refundFee(order(p))));
            case "refund/apply": {
                JSONObject o = order(p);
                String fee = money(refundFee(o));
                setStatus(o, "7", "refundTime").put("refundCause", g(p, "cause"))
                        .put("refundDescription", g(p, "description")).put("userRefundFee", fee);
                return orderJson(o);
            }
            default: throw new Fail("接口不存在");
        }
    }

    private static JSONObject index(Map<String, String> p) throws JSONException {
        JSONObject city = city(g(p, "areaId"));
        JSONObject data = new JSONObject();
        JSONArray banners = new JSONArray();
        JSONArray names = city.getJSONArray("banners");
        for (int i = 0; i < names.length(); i++) banners.put(new JSONObject().put("image", img(names.getString(i))));
        data.put("bannerList", banners);
        JSONArray recommend = new JSONArray();
        for (JSONObject local : localsOf(s(city, "areaId"))) {
            if (local.optBoolean("recommend")) recommend.put(meili(local));
        }
        data.put("recommendLocalList", recommend);
        JSONArray lines = new JSONArray();
        for (JSONObject route : list(city.getJSONArray("routes"))) {
            JSONArray locals = new JSONArray();
            JSONArray ids = route.getJSONArray("locals");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject local = local(ids.getString(i));
                if (local != null) locals.put(userInfo(local));
            }
            lines.put(new JSONObject().put("id", s(route, "id")).put("name", s(route, "name"))
                    .put("covers", imgs(s(route, "covers"))).put("lineTag", s(route, "lineTag")).put("localList", locals));
        }
        data.put("lineList", lines);
        JSONArray specials = new JSONArray();
        for (JSONObject sp : list(city.getJSONArray("specials"))) {
            specials.put(new JSONObject().put("serviceId", s(sp, "serviceId")).put("userId", s(sp, "localId"))
                    .put("cover", img(s(sp, "cover"))).put("serviceContent", s(sp, "serviceContent"))
                    .put("price", money(dec(s(sp, "price")))).put("recievePerson", s(sp, "recievePerson"))
                    .put("serviceAreaDesc", s(sp, "serviceAreaDesc")).put("unit", s(sp, "unit")));
        }
        data.put("specialList", specials);
        JSONArray sights = new JSONArray();
        for (JSONObject sight : list(city.getJSONArray("sights"))) {
            JSONArray photos = new JSONArray();
            JSONArray ph = sight.getJSONArray("photos");
            for (int i = 0; i < ph.length(); i++) photos.put(img(ph.getString(i)));
            sights.put(new JSONObject().put("id", s(sight, "id")).put("name", s(sight, "name"))
                    .put("comments", s(sight, "comments")).put("level", s(sight, "level")).put("photos", photos));
        }
        data.put("scenicList", sights);
        List<JSONObject> rated = new ArrayList<JSONObject>();
        for (JSONObject o : list(state.getJSONArray("orders"))) {
            JSONObject local = local(s(o, "localId"));
            if (local != null && s(local, "areaId").equals(s(city, "areaId"))
                    && !s(o, "userEvaluationTime").isEmpty()) rated.add(o);
        }
        Collections.sort(rated, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = s(b, "userEvaluationTime").compareTo(s(a, "userEvaluationTime"));
                return c != 0 ? c : b.optInt("userEvaluationSeq") - a.optInt("userEvaluationSeq");
            }
        });
        JSONArray warm = new JSONArray();
        for (JSONObject o : rated) warm.put(evaluation(o));
        data.put("warmEvaluationList", warm);
        return data;
    }

    private static JSONObject events(Map<String, String> p) throws JSONException {
        List<JSONObject> all = list(state.getJSONArray("broadcasts"));
        int page = Math.max(1, num(g(p, "page"), 1));
        JSONArray items = new JSONArray();
        for (JSONObject b : page(all, page, num(g(p, "pageSize"), 3))) {
            items.put(new JSONObject().put("icon", img(s(b, "icon"))).put("content", s(b, "content")));
        }
        return new JSONObject().put("page", page).put("total", all.size()).put("list", items);
    }

    private static JSONObject localList(Map<String, String> p) throws JSONException {
        JSONObject city = city(g(p, "areaId"));
        String keyword = g(p, "keyword").trim();
        List<JSONObject> locals = new ArrayList<JSONObject>();
        for (JSONObject local : localsOf(s(city, "areaId"))) {
            if (s(local, "nickName").contains(keyword)) locals.add(local);
        }
        String sort = g(p, "sort"); // Collections.sort is stable: ties keep seed order
        if ("smart".equals(sort)) {
            Collections.sort(locals, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("clicks") - a.optInt("clicks");
                }
            });
        } else if ("grade".equals(sort)) {
            Collections.sort(locals, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return num(s(b, "grade"), 0) - num(s(a, "grade"), 0);
                }
            });
        } else if ("distance".equals(sort)) {
            try {
                final double lat = Double.parseDouble(g(p, "latitude"));
                final double lng = Double.parseDouble(g(p, "longitude"));
                Collections.sort(locals, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(km(lat, lng, a), km(lat, lng, b));
                    }
                });
            } catch (NumberFormatException noPosition) {
                // no position sent: seed order
            }
        }
        int page = Math.max(1, num(g(p, "page"), 1));
        JSONArray items = new JSONArray();
        for (JSONObject local : page(locals, page, num(g(p, "pageSize"), 10))) items.put(meili(local));
        return new JSONObject().put("page", page).put("totalCount", String.valueOf(locals.size())).put("list", items);
    }

    private static JSONArray orderList() throws JSONException {
        final List<JSONObject> all = list(state.getJSONArray("orders"));
        List<JSONObject> mine = new ArrayList<JSONObject>();
        String me = s(traveller(), "userId");
        for (JSONObject o : all) if (me.equals(s(o, "userId"))) mine.add(o);
        Collections.sort(mine, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = s(b, "createTime").compareTo(s(a, "createTime"));
                return c != 0 ? c : all.indexOf(b) - all.indexOf(a);
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject o : mine) out.put(orderJson(o));
        return out;
    }

    private static JSONObject createOrder(Map<String, String> p) throws JSONException {
        JSONObject service = serviceData(g(p, "serviceId"));
        if (service == null) throw new Fail("服务不存在");
        JSONObject me = traveller();
        JSONObject o;
        String orderId = g(p, "orderId");
        if (orderId.isEmpty()) {
            o = null;
        } else {
            o = find(state.getJSONArray("orders"), "orderId", orderId);
            if (o == null || !s(o, "userId").equals(s(me, "userId"))) throw new Fail("订单不存在");
            need(o, "userOrderStatus", "0");
        }
        if (o == null) {
            String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            o = new JSONObject().put("orderId", "o" + (++orderSeq)).put("orderNo", "QW" + now + String.format("%03d", orderSeq))
                    .put("userId", s(me, "userId")).put("orderStatus", "0").put("userOrderStatus", "0")
                    .put("createTime", now());
            state.getJSONArray("orders").put(o);
        }
        for (String key : keys(service)) o.put(key, service.get(key));
        String type = s(service, "serviceType");
        for (String key : new String[]{"mobile", "bookingDate", "startTime", "duration", "serviceTarget",
                "sayContent", "address"}) {
            o.put(key, g(p, key));
        }
        o.put("bookingAreaId", g(p, "areaId")).put("bookingAreaName", "1".equals(type) ? areaPath(g(p, "areaId")) : "");
        BigDecimal price = dec(s(service, "currentUnitPrice"));
        BigDecimal total;
        if ("1".equals(type)) {
            total = price.multiply(dec(g(p, "duration")).max(BigDecimal.ZERO));
        } else {
            int dates = 0;
            for (String d : g(p, "bookingDate").split(",")) if (!d.trim().isEmpty()) dates++;
            total = price.multiply(BigDecimal.valueOf(dates));
            if ("p".equals(s(service, "chargeLogo"))) total = total.multiply(BigDecimal.valueOf(people(g(p, "serviceTarget"))));
        }
        o.put("totalPrice", money(total));
        return orderJson(o);
    }

    private static JSONObject payBalance(Map<String, String> p) throws JSONException {
        JSONObject o = need(order(p), "userOrderStatus", "0");
        JSONObject user = user(s(o, "userId"));
        if (user == null) throw new Fail("用户不存在");
        BigDecimal balance = dec(s(user, "balance"));
        BigDecimal total = dec(s(o, "totalPrice"));
        if (balance.compareTo(total) < 0) throw new Fail("余额不足");
        user.put("balance", money(balance.subtract(total)));
        setPaid(o);
        return orderJson(o);
    }

    /**
     * In real WeChat app payment the server gets prepay_id from WeChat's unified-order call. Here
     * nothing is sent to WeChat: a NOTPAY trade is recorded and the prepayid is made up locally.
     */
    private static JSONObject payWechat(Map<String, String> p) throws JSONException {
        JSONObject o = need(order(p), "userOrderStatus", "0");
        JSONArray trades = state.getJSONArray("trades");
        int n = 1;
        for (JSONObject t : list(trades)) if (s(t, "orderId").equals(s(o, "orderId"))) n++;
        String outTradeNo = s(o, "orderNo") + "_" + n;
        trades.put(new JSONObject().put("outTradeNo", outTradeNo).put("orderId", s(o, "orderId")).put("state", "NOTPAY"));
        JSONObject cfg = state.getJSONObject("wechat");
        String appid = s(cfg, "appid"), partnerid = s(cfg, "partnerid");
        // The prepayid is "wx" plus 28 random hex digits that WeChat never issued, so payment can
        // only complete through markTradePaid.
        String prepayid = "wx" + hex(14), nonce = hex(16), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerid
                + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=" + s(cfg, "key"));
        return new JSONObject().put("appid", appid).put("partnerid", partnerid).put("prepayid", prepayid)
                .put("nonceStr", nonce).put("timestamp", timestamp).put("packageValue", "Sign=WXPay")
                .put("sign", sign).put("outTradeNo", outTradeNo);
    }

    /** Status "1": the whole total; "3": total x the order's rule refundRate; else refused. */
    private static BigDecimal refundFee(JSONObject o) throws JSONException {
        String status = s(o, "userOrderStatus");
        BigDecimal total = dec(s(o, "totalPrice"));
        if ("1".equals(status)) return total;
        if ("3".equals(status)) {
            JSONObject rule = find(state.getJSONArray("rules"), "ruleId", s(o, "ruleId"));
            return total.multiply(BigDecimal.valueOf(rule == null ? 0 : rule.optDouble("refundRate", 0)));
        }
        throw new Fail(BAD_STATUS);
    }

    // ---------------------------------------------------------------- JSON views

    private static JSONObject orderJson(JSONObject o) throws JSONException {
        JSONObject r = new JSONObject();
        for (String f : ORDER_FIELDS) r.put(f, s(o, f));
        r.put("cover", img(s(o, "cover"))).put("countDownTime", countDown(o));
        r.put("userId", s(o, "userId")).put("localId", s(o, "localId"));
        JSONObject local = local(s(o, "localId")), user = user(s(o, "userId"));
        r.put("localInfo", local == null ? new JSONObject() : userInfo(local));
        r.put("userInfo", user == null ? new JSONObject() : userInfo(user));
        return r;
    }

    private static JSONObject evaluation(JSONObject o) throws JSONException {
        boolean done = !s(o, "userEvaluationTime").isEmpty();
        JSONObject user = user(s(o, "userId"));
        return new JSONObject().put("userInfo", user == null ? new JSONObject() : userInfo(user))
                .put("userImages", done ? imgs(s(o, "userImages")) : "")
                .put("userEvaluationTime", done ? s(o, "userEvaluationTime") : "")
                .put("isUserEvaluation", done ? "1" : "0")
                .put("userContent", done ? s(o, "userContent") : "")
                .put("userOrderLevel", done ? s(o, "userOrderLevel") : "");
    }

    /** USERINFO of a traveller (with balance) or of a local (userId = localId). */
    private static JSONObject userInfo(JSONObject person) throws JSONException {
        JSONObject u = new JSONObject();
        boolean isUser = person.has("userId");
        u.put("userId", isUser ? s(person, "userId") : s(person, "localId")).put("icon", img(s(person, "icon")))
                .put("nickName", s(person, "nickName")).put("sex", s(person, "sex"))
                .put("birthday", s(person, "birthday")).put("grade", s(person, "grade"))
                .put("age", age(s(person, "birthday")));
        if (isUser) u.put("balance", s(person, "balance"));
        return u;
    }

    private static JSONObject meili(JSONObject local) throws JSONException {
        return new JSONObject().put("localId", s(local, "localId")).put("nickname", s(local, "nickName"))
                .put("icon", img(s(local, "icon"))).put("serviceCityDesc", s(local, "serviceCityDesc"))
                .put("localDescription", s(local, "localDescription"));
    }

    // ---------------------------------------------------------------- state look-ups

    private static JSONObject traveller() throws JSONException {
        return state.getJSONArray("users").getJSONObject(0);
    }

    private static JSONObject user(String id) throws JSONException {
        return find(state.getJSONArray("users"), "userId", id);
    }

    private static JSONObject local(String id) throws JSONException {
        return find(state.getJSONArray("locals"), "localId", id);
    }

    private static List<JSONObject> localsOf(String cityId) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject local : list(state.getJSONArray("locals"))) if (s(local, "areaId").equals(cityId)) out.add(local);
        return out;
    }

    /** The city with that areaId; empty: the first city. */
    private static JSONObject city(String areaId) throws JSONException {
        JSONArray cities = state.getJSONArray("cities");
        JSONObject city = areaId.isEmpty() ? cities.getJSONObject(0) : find(cities, "areaId", areaId);
        if (city == null) throw new Fail("城市不存在");
        return city;
    }

    private static JSONObject order(Map<String, String> p) throws JSONException {
        JSONObject o = find(state.getJSONArray("orders"), "orderId", g(p, "orderId"));
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    /** The order's field must hold one of the allowed values, else the request is refused. */
    private static JSONObject need(JSONObject o, String field, String... allowed) {
        for (String a : allowed) if (a.equals(s(o, field))) return o;
        throw new Fail(BAD_STATUS);
    }

    private static JSONObject setStatus(JSONObject o, String status, String timeField) throws JSONException {
        return o.put("orderStatus", status).put("userOrderStatus", status).put(timeField, now());
    }

    private static void setPaid(JSONObject o) throws JSONException {
        setStatus(o, "1", "paymentTime");
    }

    /**
     * What an order copies from a bookable service: a local's hourly service (type "1") or a
     * city's special (type "2"); null when unknown.
     */
    private static JSONObject serviceData(String serviceId) throws JSONException {
        if (serviceId.isEmpty()) return null;
        for (JSONObject local : list(state.getJSONArray("locals"))) {
            for (JSONObject sv : list(local.getJSONArray("services"))) {
                if (serviceId.equals(s(sv, "serviceId"))) {
                    return service("1", local, sv, "", "元/小时", "", s(local, "icon"));
                }
            }
        }
        for (JSONObject city : list(state.getJSONArray("cities"))) {
            for (JSONObject sp : list(city.getJSONArray("specials"))) {
                if (serviceId.equals(s(sp, "serviceId"))) {
                    return service("2", local(s(sp, "localId")), sp, s(sp, "chargeLogo"), s(sp, "unit"),
                            s(sp, "recievePerson"), s(sp, "cover"));
                }
            }
        }
        return null;
    }

    private static JSONObject service(String type, JSONObject local, JSONObject sv, String chargeLogo, String unit,
                                      String recievePerson, String cover) throws JSONException {
        JSONObject d = new JSONObject().put("serviceType", type).put("serviceId", s(sv, "serviceId"))
                .put("localId", local == null ? s(sv, "localId") : s(local, "localId"))
                .put("serviceContent", s(sv, "serviceContent")).put("currentUnitPrice", money(dec(s(sv, "price"))))
                .put("unit", unit).put("chargeLogo", chargeLogo).put("recievePerson", recievePerson)
                .put("cover", cover).put("serviceSchedule", s(sv, "serviceSchedule")).put("ruleId", s(sv, "ruleId"));
        JSONObject rule = find(state.getJSONArray("rules"), "ruleId", s(sv, "ruleId"));
        for (String f : RULE_FIELDS) d.put(f, rule == null ? "" : s(rule, f));
        return d;
    }

    /** Fills what a seed order leaves out from its service, rule, area and traveller. */
    private static void normalizeSeedOrder(JSONObject o) throws JSONException {
        String type = s(o, "serviceType");
        JSONObject service = "1".equals(type) || "2".equals(type) ? serviceData(s(o, "serviceId")) : null;
        if (service != null) for (String key : keys(service)) if (!o.has(key)) o.put(key, service.get(key));
        JSONObject rule = find(state.getJSONArray("rules"), "ruleId", s(o, "ruleId"));
        if (rule != null) for (String f : RULE_FIELDS) if (!o.has(f)) o.put(f, s(rule, f));
        if (!o.has("bookingAreaName") && !"2".equals(type)) o.put("bookingAreaName", areaPath(s(o, "bookingAreaId")));
        JSONObject user = user(s(o, "userId"));
        if (!o.has("mobile") && user != null) o.put("mobile", s(user, "mobile"));
        String id = s(o, "orderId");
        if (id.matches("o\\d+")) orderSeq = Math.max(orderSeq, Integer.parseInt(id.substring(1)));
    }

    /** "province,city,district" names down to the area with that id; "" when not in the tree. */
    private static String areaPath(String areaId) throws JSONException {
        List<String> names = new ArrayList<String>();
        return !areaId.isEmpty() && findArea(state.getJSONArray("areas"), areaId, names) ? join(names) : "";
    }

    private static boolean findArea(JSONArray areas, String id, List<String> path) throws JSONException {
        for (JSONObject a : list(areas)) {
            path.add(s(a, "areaName"));
            if (id.equals(s(a, "areaId"))) return true;
            JSONArray children = a.optJSONArray("children");
            if (children != null && findArea(children, id, path)) return true;
            path.remove(path.size() - 1);
        }
        return false;
    }

    // ---------------------------------------------------------------- small helpers

    private static String s(JSONObject o, String key) {
        return o.optString(key, "");
    }

    private static String g(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<String>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (value != null && value.equals(s(o, key))) return o;
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        size = Math.max(1, size);
        int from = (int) Math.min((long) (page - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal v) {
        DecimalFormat f = new DecimalFormat("###0.00", DecimalFormatSymbols.getInstance(Locale.US));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(v);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String img(String name) {
        return name.isEmpty() ? "" : imgBase + name + ".png";
    }

    private static String imgs(String names) {
        List<String> urls = new ArrayList<String>();
        for (String n : names.split(",")) if (!n.trim().isEmpty()) urls.add(img(n.trim()));
        return join(urls);
    }

    private static String join(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String part : parts) b.append(b.length() > 0 ? "," : "").append(part);
        return b.toString();
    }

    /** Whole years from a "yyyyMMdd" birthday to today; "" when unparseable. */
    private static String age(String birthday) {
        try {
            LocalDate born = LocalDate.parse(birthday, DateTimeFormatter.BASIC_ISO_DATE);
            return String.valueOf(Period.between(born, LocalDate.now()).getYears());
        } catch (Exception e) {
            return "";
        }
    }

    /** For a paid order ("1"): time left of 24 h after paymentTime, like "23小时59分"; else "". */
    private static String countDown(JSONObject o) {
        if (!"1".equals(s(o, "orderStatus"))) return "";
        try {
            LocalDateTime deadline = LocalDateTime.parse(s(o, "paymentTime"), TIME).plusHours(24);
            long minutes = Math.max(0, Duration.between(LocalDateTime.now(), deadline).getSeconds() / 60);
            return (minutes / 60) + "小时" + (minutes % 60) + "分";
        } catch (Exception e) {
            return "";
        }
    }

    /** Adults plus children in a serviceTarget like "成人2 儿童1" or "成人2儿童1". */
    private static int people(String target) {
        int n = 0;
        Matcher m = Pattern.compile("(?:成人|儿童)\\s*(\\d+)").matcher(target);
        while (m.find()) n += Integer.parseInt(m.group(1));
        return n;
    }

    private static double km(double lat, double lng, JSONObject local) {
        double lat2 = local.optDouble("latitude", 0), lng2 = local.optDouble("longitude", 0);
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) s.append(String.format("%02X", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
