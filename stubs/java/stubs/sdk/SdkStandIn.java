/*
 * STAND-IN, not the real service: a plain local replacement for the SDK's sign-in (ucid) and
 * billing (pay) services, so that the game's SDK code can run on this machine.
 *
 * HTTP on 127.0.0.1 (port 8780, or the first argument). The game reaches it through the app
 * properties sdkHost, sdkProbeHost and sdkGateway in game.jad; host.query hands out this server's
 * own /ucid and /pay addresses. It answers:
 *   GET  any path                     200 "ok" (the client's connectivity probe)
 *   POST host.query, si.apply, ucid.user.register, ucid.user.login, ucid.user.refreshLogin,
 *        pay.way.list, pay.way.detail, pay.upoint.balance, pay.upoint.pay, pay.card.pay
 * Bodies both ways: an 8-byte header (body length, Adler-32 of the body; big-endian ints) and
 * the UTF-8 JSON text. Requests are {id, service, data, channel, sign}, data being the JSON text of
 * the parameters; sign is the Adler-32 (hex) of "id`service`channel`data". Replies are {id, state:{code, msg}, data}; code 1 is success.
 * Sign-in keeps the accounts registered with it (in memory, while it runs) and their sessions.
 * Billing always answers unpaid: the balance is 0 and every payment is refused as unpaid.
 *
 * Start: java -cp <org.json jar> stubs/java/stubs/sdk/SdkStandIn.java [port]
 */
package stubs.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Each request goes through handle. A GET gets the probe answer. A POST body is unframed and
 * checked by decode; a bad frame gets 400. Then answer checks the sign, parses the data text and
 * picks a reply by service name. handle wraps that reply with the request id and frames it with
 * encode. answer is synchronized, so it handles one request at a time while it reads or changes
 * the account map, the session map and the ucid counter. Every register and login adds a session,
 * and nothing ever removes one, so the timeout sent to the client is not enforced here.
 * passwordChanged finds the instance through the static running field, which only main sets, and
 * does nothing before then.
 */
public final class SdkStandIn {

    static final int TIMEOUT_SECONDS = 1800;

    private final String base;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int nextUcid = 100001;
    private static SdkStandIn running;

    static final class Account {
        String ucid;
        String nickName;
        String password;
    }

    /** The answer to one request: state code, message and data. */
    static final class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        static Reply ok(Object data) {
            return new Reply(1, "", data);
        }

        static Reply fail(int code, String msg) {
            return new Reply(code, msg, new JSONObject());
        }
    }

    SdkStandIn(int port) {
        this.base = "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        final SdkStandIn service = new SdkStandIn(port);
        running = service;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> service.handle(exchange));
        server.start();
        System.out.println("SDK stand-in (sign-in and billing, billing unpaid) on " + service.base);
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = decode(readAll(exchange.getRequestBody()));
            if (text == null) {
                send(exchange, 400, "text/plain", "bad body".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject request = new JSONObject(text);
            Reply reply = answer(request);
            JSONObject out = new JSONObject();
            out.put("id", request.optLong("id"));
            out.put("state", new JSONObject().put("code", reply.code).put("msg", reply.msg));
            out.put("data", reply.data);
            System.out.println("[sdk] " + request.optString("service") + " " + request.optString("data")
                    + " -> " + reply.code + " " + reply.msg);
            send(exchange, 200, "application/octet-stream", encode(out.toString()));
        } catch (RuntimeException e) {
            System.out.println("[sdk] bad request: " + e);
            send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized Reply answer(JSONObject request) {
        String service = request.getString("service");
        String dataText = request.getString("data");
        String signed = request.optLong("id") + "`" + service + "`" + request.optString("channel") + "`" + dataText;
        if (!Long.toHexString(adler32(signed.getBytes(StandardCharsets.UTF_8))).equals(request.optString("sign"))) {
            return Reply.fail(10, "签名错误");
        }
        JSONObject data = new JSONObject(dataText);
        switch (service) {
            case "host.query":
                return Reply.ok(new JSONArray()
                        .put(new JSONObject().put("scope", "pay").put("url", base + "/pay"))
                        .put(new JSONObject().put("scope", "ucid").put("url", base + "/ucid")));
            case "si.apply":
                return Reply.ok(new JSONObject().put("si", newToken()));
            case "ucid.user.register":
                return register(data.optString("nickName"), data.optString("password"));
            case "ucid.user.login":
                return login(data.optString("account"), data.optString("password"));
            case "ucid.user.refreshLogin":
                return withSession(data, new JSONObject());
            case "pay.way.list":
                return withSession(data, wayList(data.optString("type")));
            case "pay.way.detail":
                return withSession(data, wayDetail(data.optInt("id")));
            case "pay.upoint.balance":
                return withSession(data, new JSONObject().put("balance", 0));
            case "pay.upoint.pay":
                return unpaid(data, "U点余额不足，订单未支付");
            case "pay.card.pay":
                return unpaid(data, "充值卡支付未完成，订单未支付");
            default:
                return Reply.fail(404, "未知服务: " + service);
        }
    }

    private Reply register(String nickName, String password) {
        if (password.length() < 6) {
            return Reply.fail(21, "密码须为6位以上字母或数字");
        }
        if (nickName.length() > 0 && find(nickName) != null) {
            return Reply.fail(22, "该账号已被注册");
        }
        Account account = new Account();
        account.ucid = String.valueOf(nextUcid++);
        account.nickName = nickName.length() > 0 ? nickName : account.ucid;
        account.password = password;
        accounts.put(account.ucid, account);
        return Reply.ok(userInfo(account));
    }

    private Reply login(String name, String password) {
        Account account = find(name);
        if (account == null || !account.password.equals(password)) {
            return Reply.fail(20, "账号或密码错误");
        }
        return Reply.ok(userInfo(account));
    }

    /** The game server's 更改密码 reaches the account here too, since the client signs in here first. */
    public static void passwordChanged(String name, String password) {
        Account account = running == null ? null : running.find(name);
        if (account != null) {
            account.password = password;
        }
    }

    private Account find(String name) {
        for (Account account : accounts.values()) {
            if (account.ucid.equals(name) || account.nickName.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject userInfo(Account account) {
        String sid = newToken();
        sessions.put(sid, account.ucid);
        return new JSONObject().put("gameName", account.nickName).put("ucid", account.ucid).put("sid", sid)
                .put("timeout", TIMEOUT_SECONDS);
    }

    /** Replies that need a live session carry {sid, timeout}; an unknown sid is code 11. */
    private Reply withSession(JSONObject data, Object result) {
        String sid = data.optString("sid");
        if (!sessions.containsKey(sid)) {
            return Reply.fail(11, "登录已过期，请重新登录");
        }
        if (result instanceof JSONObject) {
            ((JSONObject) result).put("sid", sid).put("timeout", TIMEOUT_SECONDS);
        }
        return Reply.ok(result);
    }

    private Reply unpaid(JSONObject data, String msg) {
        if (!sessions.containsKey(data.optString("sid"))) {
            return Reply.fail(11, "登录已过期，请重新登录");
        }
        return Reply.fail(30, msg);
    }

    private static JSONObject way(int id, String name, String type, int maxAmount) {
        return new JSONObject().put("id", id).put("name", name).put("type", type).put("maxAmount", maxAmount);
    }

    private static JSONArray wayList(String type) {
        JSONArray list = new JSONArray();
        JSONObject[] ways = { way(1, "U点", "upoint", 10000), way(2, "充值卡", "card", 500) };
        for (JSONObject way : ways) {
            if (type.length() == 0 || type.equals(way.getString("type"))) {
                list.put(way);
            }
        }
        return list;
    }

    private static JSONObject wayDetail(int id) {
        if (id == 1) {
            return way(1, "U点", "upoint", 10000).put("input", new JSONObject().put("label", "充值U点数")
                    .put("numeric", true).put("regex", "^[0-9]+$").put("widths", new JSONArray().put(6)));
        }
        return way(2, "充值卡", "card", 500)
                .put("amount", new JSONObject().put("label", "面额")
                        .put("values", new JSONArray().put(10).put(20).put(30).put(50).put(100).put(300).put(500))
                        .put("defaultValue", 50).put("currency", "元"))
                .put("input", new JSONObject().put("label", "卡号").put("numeric", true).put("regex", "^[0-9]+$")
                        .put("widths", new JSONArray().put(20).put(20)));
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static long adler32(byte[] bytes) {
        Adler32 adler = new Adler32();
        adler.update(bytes, 0, bytes.length);
        return adler.getValue();
    }

    static byte[] encode(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        byte[] blob = new byte[8 + body.length];
        putInt(blob, 0, body.length);
        putInt(blob, 4, (int) adler32(body));
        System.arraycopy(body, 0, blob, 8, body.length);
        return blob;
    }

    static String decode(byte[] blob) {
        if (blob.length < 8 || getInt(blob, 0) != blob.length - 8) {
            return null;
        }
        byte[] body = new byte[blob.length - 8];
        System.arraycopy(blob, 8, body, 0, body.length);
        if (getInt(blob, 4) != (int) adler32(body)) {
            return null;
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static void putInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    private static int getInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
