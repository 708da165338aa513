package com.zenbevio.channel.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the channel SDK's backend, which can't be had here: an HTTP server on a free
 * port of 127.0.0.1 that keeps the device, login and order records that the SDK posts, and answers
 * its receipt and order queries from them. Orders are paid only where a record says so.
 */
public class ChannelBackend {
    public final List<JsonObject> devices = new CopyOnWriteArrayList<>();
    /** Login records, each with its login receipt decoded into "login". */
    public final List<JsonObject> logins = new CopyOnWriteArrayList<>();
    /** Orders by client id and cpOrderId. */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final AtomicInteger failures = new AtomicInteger();
    private final HttpServer server;

    public ChannelBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next count requests are answered 503. */
    public void failNext(int count) {
        failures.set(count);
    }

    public void stop() {
        server.stop(0);
    }

    public static String order(String clientId, String cpOrderId) {
        return clientId + "/" + cpOrderId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (failures.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String answer = "";
        int status = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/device":
                devices.add(body);
                break;
            case "/login":
                body.add("login", decode(text(body, "loginReceipt")));
                logins.add(body);
                secrets.put(text(body, "clientId"), text(body, "clientSecret"));
                break;
            case "/order":
                // The record after a purchase adds its status to the one before.
                orders.merge(order(text(body, "clientId"), text(body, "cpOrderId")), body, (before, after) -> {
                    after.entrySet().forEach(e -> before.add(e.getKey(), e.getValue()));
                    return before;
                });
                break;
            case "/order/query": {
                JsonObject order = orders.get(order(text(body, "clientId"), text(body, "cpOrderId")));
                if (order != null && text(body, "channelType").equals(text(order, "authenticatorType")))
                    answer = order.toString();
                else
                    status = 404;
                break;
            }
            case "/receipt": {
                JsonObject token = decode(text(body, "receiptQueryToken"));
                JsonObject order = orders.get(order(text(body, "clientId"), text(body, "cpOrderId")));
                String secret = secrets.get(text(body, "clientId"));
                if (order != null && secret != null && "SUCCESS".equals(text(order, "status"))
                        && text(token, "channelUid").equals(text(order, "uid"))
                        && text(token, "channelType").equals(text(order, "authenticatorType"))) {
                    JsonObject receipt = new JsonObject();
                    receipt.addProperty("signData", order.toString());
                    receipt.addProperty("signature", sign(secret, order.toString()));
                    answer = receipt.toString();
                } else {
                    status = 404;
                }
                break;
            }
            default:
                status = 404;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** HMAC-SHA256 of data under the secret, in Base64. */
    public static String sign(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject decode(String token) {
        return JsonParser.parseString(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : null;
    }
}
