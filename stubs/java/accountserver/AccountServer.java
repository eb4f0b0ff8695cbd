package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

import request.ApplyKeyRequester;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the account server, a sign-in service that is not rebuilt here: a small HTTP server
 * on this machine's loopback address. It takes the key-application call and keeps each public key
 * under its key id, answering {"code":0}; a call without a key or key id gets 400, and any other
 * path 404.
 */
public class AccountServer {
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    public final AtomicInteger keyCalls = new AtomicInteger();
    private HttpServer server;

    /**
     * Listens on a free port and returns the address for the xn.account.server setting.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ApplyKeyRequester.PATH, this::applyKey);
        server.start();
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void applyKey(HttpExchange exchange) throws IOException {
        keyCalls.incrementAndGet();
        ApplyKeyReq req = null;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            req = new Gson().fromJson(body, ApplyKeyReq.class);
        } catch (JsonSyntaxException e) {
            // answered below as a call without a key
        }
        if (req == null || isEmpty(req.publicKey) || isEmpty(req.keyId)) {
            reply(exchange, 400, "{\"code\":400,\"message\":\"no key\"}");
            return;
        }
        keys.put(req.keyId, req.publicKey);
        reply(exchange, 200, "{\"code\":0}");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
