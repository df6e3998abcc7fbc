// Replaces the shop's server, which can't be had: the app's API on the JDK's HTTP server, state in memory.
package com.mivilia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * POST /&lt;method name&gt; with the request JSON ({} when the call has none) answers
 * {"code":…,"msg":…,"data":…}; GET /uploads/&lt;name&gt; serves an uploaded picture, GET /img/&lt;name&gt;
 * the seed's pictures (resources /img/).
 * Start: mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args=8080
 */
public class ShopServer {

    private final int mPort;
    private final Shop mShop;
    private final Map<String, Method> mCalls = new HashMap<>();
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer mServer;
    private ExecutorService mExecutor;

    /** port 0 = any free port (see getPort() after start()). */
    public ShopServer(int port) {
        mPort = port;
        mShop = new Shop(State.load());
        // every public Shop method taking the request JSON is a call of the same name
        for (Method m : Shop.class.getDeclaredMethods()) {
            if (Modifier.isPublic(m.getModifiers()) && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] == JsonObject.class) {
                mCalls.put(m.getName(), m);
            }
        }
    }

    public static void main(String[] args) {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080);
        server.start();
        System.out.println("Shop server listening on port " + server.getPort());
    }

    public void start() {
        try {
            mServer = HttpServer.create(new InetSocketAddress(mPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
        synchronized (mShop) {
            mShop.setPort(getPort());
        }
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public int getPort() {
        return mServer == null ? mPort : mServer.getAddress().getPort();
    }

    /** The latest verification code sent to that phone, null if none. */
    public String lastCode(String phone) {
        synchronized (mShop) {
            return mShop.lastCode(phone);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.startsWith("/uploads/") && (method.equals("GET") || method.equals("HEAD"))) {
            byte[] bytes;
            synchronized (mShop) {
                bytes = mShop.file(path.substring("/uploads/".length()));
            }
            if (bytes == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "image/jpeg", bytes);
            }
            return;
        }
        if (path.startsWith("/img/") && (method.equals("GET") || method.equals("HEAD"))) {
            try (InputStream in = ShopServer.class.getResourceAsStream(path)) {
                if (in == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", readAll(in));
                }
            }
            return;
        }
        String name = path.replaceAll("^/+|/+$", "");
        Method call = mCalls.get(name);
        if (call == null) {
            reply(ex, 404, 1003, "接口不存在", null);
            return;
        }
        if (!method.equals("POST")) {
            reply(ex, 405, 1003, "请使用POST", null);
            return;
        }
        JsonObject req;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement e = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            if (!e.isJsonObject()) {
                throw new JsonParseException("not an object");
            }
            req = e.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            reply(ex, 400, 1003, "参数错误", null);
            return;
        }
        // the app fires several calls at once: one call at a time on the state
        synchronized (mShop) {
            try {
                Object data = call.invoke(mShop, req);
                reply(ex, 200, 1000, "成功", data);
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof Shop.Refusal)) {
                    e.getCause().printStackTrace();
                    reply(ex, 500, 1003, "服务器错误", mShop.emptyData(name));
                    return;
                }
                Shop.Refusal refusal = (Shop.Refusal) e.getCause();
                reply(ex, 200, refusal.code, refusal.getMessage(),
                        refusal.data != null ? refusal.data : mShop.emptyData(name));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void reply(HttpExchange ex, int httpStatus, int code, String msg, Object data) throws IOException {
        Map<String, Object> body = Shop.obj("code", code, "msg", msg, "data", data);
        send(ex, httpStatus, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
