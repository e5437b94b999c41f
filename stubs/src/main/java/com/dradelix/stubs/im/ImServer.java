// Stand-in for the IM server (im-api / im-channel), which can't be had here: the REST calls of
// BindService and ImService, and the WebSocket relay /api/v2/im/websocket that passes WsMessage
// frames between the app and its paired browser extension, on one port of 127.0.0.1.
package com.dradelix.stubs.im;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * REST (all replies JSON, HTTP 200 on success, 4xx with success=false otherwise):
 * <ul>
 * <li>POST /api/v1/app/pushinfo {mobileAppId, pushId, pushType, deviceType}: keeps the app's push
 * registration; ChannelResponse whose data echoes it.</li>
 * <li>POST /api/v1/im/message {from, to, id, msg, channelOption?, version}: keeps the message
 * (a new id when none is given) as pending for "to"; ChannelResponse with the stored message.</li>
 * <li>GET /api/v1/im/message/{id}: ChannelResponse with that message, which stops being pending.</li>
 * <li>POST /api/v2/im/publicKey {mobileAppId, publicKey}: keeps the app's public key (PEM of an
 * X.509 RSA key); Response{code, message, success, data = mobileAppId}.</li>
 * </ul>
 * WebSocket /api/v2/im/websocket: a connection is known by its query parameter mobileAppId (as
 * WebSocketAuthInterceptor adds it), or else by the "from" of its first frame. Frames are WsMessage
 * JSON {from, to, id, msg, sMsg, unixTime, version}; msg is a ClientMessage JSON {action, errcode,
 * errMsg, data} whose action the server reads:
 * <ul>
 * <li>"reqChallenge": answered by the server with a new challenge for "from" in sMsg.data.challenge.</li>
 * <li>"bind": relayed to "to" whether or not the two are paired (the pairing handshake).</li>
 * <li>"bindConfirm": data.challenge must be the last one issued to "from"; then "from" and "to"
 * are paired, the sender is answered with code 0 and the frame is relayed; else code 403.</li>
 * <li>"unbind": unpairs "from" and "to" and relays the frame; with an empty "to" it unpairs "from"
 * from everyone and the server answers.</li>
 * <li>any other action: relayed between paired ids only, else answered with code 403.</li>
 * </ul>
 * A relayed frame keeps its fields, with sMsg set by the server to {type: action, data: {}, code: 0,
 * message: ""}; when "to" is not connected it waits and is delivered when "to" connects. The
 * server's own answers come from "" to the sender, with the frame's id and the outcome in sMsg.
 */
public class ImServer extends Dispatcher {

    static final String WEBSOCKET_PATH = "/api/v2/im/websocket";
    static final String VERSION = "1.0.2";

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();

    private final Map<String, JsonObject> pushInfos = new HashMap<>();
    private final Map<String, String> publicKeys = new HashMap<>();
    private final Map<String, JsonObject> messages = new HashMap<>();
    private final Map<String, List<String>> pendingMessages = new HashMap<>();

    private final Map<String, WebSocket> online = new HashMap<>();
    private final Map<String, List<String>> pendingFrames = new HashMap<>();
    private final Map<String, String> challenges = new HashMap<>();
    private final Set<String> pairs = new HashSet<>();

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one) and gives the bound port.
     */
    public int start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server.getPort();
    }

    public void stop() throws IOException {
        synchronized (this) {
            for (WebSocket socket : online.values()) {
                socket.close(1001, "server going away");
            }
            online.clear();
        }
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        int port = new ImServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("IM stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** The public key PEM the app registered under this id, or null. */
    public synchronized String publicKey(String mobileAppId) {
        return publicKeys.get(mobileAppId);
    }

    /** The push registration (AppInfo JSON) kept for this id, or null. */
    public synchronized JsonObject pushInfo(String mobileAppId) {
        return pushInfos.get(mobileAppId);
    }

    /** Ids of the v1 messages sent to this receiver and not fetched yet. */
    public synchronized List<String> pendingMessages(String receiver) {
        List<String> ids = pendingMessages.get(receiver);
        return ids == null ? new ArrayList<>() : new ArrayList<>(ids);
    }

    public synchronized boolean isOnline(String id) {
        return online.containsKey(id);
    }

    public synchronized boolean isPaired(String a, String b) {
        return pairs.contains(pairKey(a, b));
    }

    /** True for the requests this server answers, so that a server for several hosts can hand them on. */
    public boolean handles(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        return path.equals("/api/v1/app/pushinfo") || path.startsWith("/api/v1/im/message")
                || path.equals("/api/v2/im/publicKey") || path.equals(WEBSOCKET_PATH);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        try {
            if (path.equals(WEBSOCKET_PATH) && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                return new MockResponse().withWebSocketUpgrade(new Connection(url.queryParameter("mobileAppId")));
            }
            if (method.equals("POST") && path.equals("/api/v1/app/pushinfo")) {
                return registerPushInfo(readJson(request));
            }
            if (method.equals("POST") && path.equals("/api/v1/im/message")) {
                return storeMessage(readJson(request));
            }
            if (method.equals("GET") && path.startsWith("/api/v1/im/message/")) {
                return fetchMessage(url.pathSegments().get(url.pathSize() - 1));
            }
            if (method.equals("POST") && path.equals("/api/v2/im/publicKey")) {
                return registerPublicKey(readJson(request));
            }
        } catch (RuntimeException e) {
            return channelResponse(400, "bad request: " + e.getMessage(), null);
        }
        return channelResponse(404, "no such endpoint: " + method + " " + path, null);
    }

    private JsonObject readJson(RecordedRequest request) {
        return new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
    }

    private synchronized MockResponse registerPushInfo(JsonObject appInfo) {
        String appId = string(appInfo, "mobileAppId");
        String pushId = string(appInfo, "pushId");
        if (appId.isEmpty() || pushId.isEmpty()) {
            return channelResponse(400, "mobileAppId and pushId are required", null);
        }
        pushInfos.put(appId, appInfo);
        JsonObject data = message(appId, "", pushId, appInfo.toString(), VERSION);
        return channelResponse(200, "ok", data);
    }

    private synchronized MockResponse storeMessage(JsonObject request) {
        String from = string(request, "from");
        String to = string(request, "to");
        if (from.isEmpty() || to.isEmpty() || !request.has("msg")) {
            return channelResponse(400, "from, to and msg are required", null);
        }
        String id = string(request, "id");
        if (id.isEmpty() || messages.containsKey(id)) {
            id = UUID.randomUUID().toString();
        }
        String version = string(request, "version");
        JsonObject stored = message(from, to, id, string(request, "msg"), version.isEmpty() ? VERSION : version);
        if (request.has("channelOption") && !request.get("channelOption").isJsonNull()) {
            stored.add("channelOption", request.get("channelOption"));
        }
        messages.put(id, stored);
        listOf(pendingMessages, to).add(id);
        return channelResponse(200, "ok", stored);
    }

    private synchronized MockResponse fetchMessage(String id) {
        JsonObject stored = messages.get(id);
        if (stored == null) {
            return channelResponse(404, "no message " + id, null);
        }
        List<String> pending = pendingMessages.get(string(stored, "to"));
        if (pending != null) {
            pending.remove(id);
        }
        return channelResponse(200, "ok", stored);
    }

    private synchronized MockResponse registerPublicKey(JsonObject info) {
        String appId = string(info, "mobileAppId");
        String pem = string(info, "publicKey");
        if (appId.isEmpty()) {
            return response(400, "mobileAppId is required", "");
        }
        try {
            String base64 = pem.replaceAll("-----(BEGIN|END) [A-Z ]+-----", "").replaceAll("\\s", "");
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            return response(400, "publicKey is no RSA public key: " + e.getMessage(), "");
        }
        publicKeys.put(appId, pem);
        return response(200, "ok", appId);
    }

    private static JsonObject message(String from, String to, String id, String msg, String version) {
        JsonObject message = new JsonObject();
        message.addProperty("from", from);
        message.addProperty("to", to);
        message.addProperty("id", id);
        message.addProperty("msg", msg);
        message.addProperty("createAt", String.valueOf(System.currentTimeMillis()));
        message.addProperty("version", version);
        return message;
    }

    /** ChannelResponse{code, message, success, data}; data is never null, as the app's model needs. */
    private MockResponse channelResponse(int code, String message, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("success", code == 200);
        body.add("data", data != null ? data : message("", "", "", "", VERSION));
        return json(code, body);
    }

    /** Response{code, message, success, data: String}. */
    private MockResponse response(int code, String message, String data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("success", code == 200);
        body.addProperty("data", data);
        return json(code, body);
    }

    private MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    // --- WebSocket relay ---

    private synchronized void connected(String id, WebSocket socket) {
        online.put(id, socket);
        List<String> waiting = pendingFrames.remove(id);
        if (waiting != null) {
            for (String frame : waiting) {
                socket.send(frame);
            }
        }
    }

    private synchronized void disconnected(String id, WebSocket socket) {
        if (id != null && online.get(id) == socket) {
            online.remove(id);
        }
    }

    private synchronized void receive(WebSocket sender, String text) {
        try {
            route(sender, new JsonParser().parse(text).getAsJsonObject());
        } catch (RuntimeException e) {
            sender.send(answer("", null, "error", 400, "not a WsMessage frame: " + e.getMessage(), new JsonObject()));
        }
    }

    private void route(WebSocket sender, JsonObject frame) {
        String from = string(frame, "from");
        String to = string(frame, "to");
        String id = string(frame, "id");
        JsonObject msg = parseObject(frame.get("msg"));
        String action = msg == null ? "" : string(msg, "action");
        JsonObject data = msg == null ? null : parseObject(msg.get("data"));

        switch (action) {
            case "reqChallenge": {
                String challenge = UUID.randomUUID().toString();
                challenges.put(from, challenge);
                JsonObject reply = new JsonObject();
                reply.addProperty("challenge", challenge);
                sender.send(answer(from, id, action, 0, "", reply));
                return;
            }
            case "bindConfirm": {
                String challenge = data == null ? "" : string(data, "challenge");
                if (to.isEmpty() || challenge.isEmpty() || !challenge.equals(challenges.get(from))) {
                    sender.send(answer(from, id, action, 403, "challenge does not match", new JsonObject()));
                    return;
                }
                challenges.remove(from);
                pairs.add(pairKey(from, to));
                JsonObject reply = new JsonObject();
                reply.addProperty("mobileAppId", from);
                reply.addProperty("extensionId", to);
                sender.send(answer(from, id, action, 0, "", reply));
                relay(frame, to, action);
                return;
            }
            case "unbind":
                if (to.isEmpty()) {
                    pairs.removeIf(pair -> pair.startsWith(from + "\n") || pair.endsWith("\n" + from));
                    sender.send(answer(from, id, action, 0, "", new JsonObject()));
                } else {
                    pairs.remove(pairKey(from, to));
                    relay(frame, to, action);
                }
                return;
            case "bind":
                relay(frame, to, action);
                return;
            default:
                if (to.isEmpty() || !pairs.contains(pairKey(from, to))) {
                    sender.send(answer(from, id, action, 403, from + " is not bound to " + to, new JsonObject()));
                    return;
                }
                relay(frame, to, action);
        }
    }

    private void relay(JsonObject frame, String to, String action) {
        JsonObject sMsg = new JsonObject();
        sMsg.addProperty("type", action);
        sMsg.add("data", new JsonObject());
        sMsg.addProperty("code", 0);
        sMsg.addProperty("message", "");
        frame.add("sMsg", sMsg);
        String text = gson.toJson(frame);
        WebSocket receiver = online.get(to);
        if (receiver == null || !receiver.send(text)) {
            listOf(pendingFrames, to).add(text);
        }
    }

    /** A frame from the server itself: from "", the request's id, the outcome in sMsg. */
    private String answer(String to, String id, String type, int code, String message, JsonElement data) {
        JsonObject sMsg = new JsonObject();
        sMsg.addProperty("type", type);
        sMsg.add("data", data);
        sMsg.addProperty("code", code);
        sMsg.addProperty("message", message);
        JsonObject frame = new JsonObject();
        frame.addProperty("from", "");
        frame.addProperty("to", to);
        frame.addProperty("id", id);
        frame.addProperty("msg", "{}");
        frame.add("sMsg", sMsg);
        frame.addProperty("unixTime", System.currentTimeMillis());
        frame.addProperty("version", VERSION);
        return gson.toJson(frame);
    }

    /** One socket, known by the id it came with or by the "from" of its first frame. */
    private class Connection extends WebSocketListener {
        private String id;

        Connection(String id) {
            this.id = id == null || id.isEmpty() ? null : id;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (id != null) {
                connected(id, webSocket);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (id == null) {
                try {
                    String from = string(new JsonParser().parse(text).getAsJsonObject(), "from");
                    if (!from.isEmpty()) {
                        id = from;
                        connected(id, webSocket);
                    }
                } catch (RuntimeException ignored) {
                    // receive() answers the malformed frame
                }
            }
            receive(webSocket, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            disconnected(id, webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            disconnected(id, webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            disconnected(id, webSocket);
        }
    }

    private static String pairKey(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "\n" + b : b + "\n" + a;
    }

    private static List<String> listOf(Map<String, List<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** A JSON object given as an object or as a string holding one; null otherwise. */
    private static JsonObject parseObject(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        try {
            JsonElement parsed = new JsonParser().parse(element.getAsString());
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
