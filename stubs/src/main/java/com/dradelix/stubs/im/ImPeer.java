// Stand-in for the browser extension, a host program that can't be had here: a plain peer of the IM
// stand-in (ImServer) that a test or a run drives. It connects as a peer id, sends WsMessage frames,
// receives the frames relayed to it, and posts v1 channel messages.
package com.dradelix.stubs.im;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ImPeer {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String address;
    private final String peerId;
    private final OkHttpClient client = new OkHttpClient();
    private final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
    private WebSocket socket;

    /**
     * @param address host and port of the IM stand-in, e.g. "127.0.0.1:8080"
     * @param peerId  the id this peer is known by (the extensionId of its bind QR)
     */
    public ImPeer(String address, String peerId) {
        this.address = address;
        this.peerId = peerId;
    }

    public String getPeerId() {
        return peerId;
    }

    /** Opens the relay socket as peerId and waits until it is open. */
    public void connect() throws IOException, InterruptedException {
        CountDownLatch opened = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Request request = new Request.Builder()
                .url("ws://" + address + ImServer.WEBSOCKET_PATH + "?mobileAppId=" + peerId).build();
        socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                opened.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(new JsonParser().parse(text).getAsJsonObject());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                failure[0] = t;
                opened.countDown();
            }
        });
        if (!opened.await(10, TimeUnit.SECONDS) || failure[0] != null) {
            throw new IOException("cannot reach the IM relay at " + address, failure[0]);
        }
    }

    /**
     * Sends a frame to "to" (an app id, or "" for the server) whose msg is the ClientMessage
     * {action, errcode: 0, errMsg: "", data}; a null id gets a new one. Gives the frame's id.
     */
    public String send(String to, String id, String action, JsonElement data) {
        String frameId = id != null ? id : UUID.randomUUID().toString();
        JsonObject frame = new JsonObject();
        frame.addProperty("from", peerId);
        frame.addProperty("to", to);
        frame.addProperty("id", frameId);
        frame.addProperty("msg", clientMessage(action, 0, data).toString());
        frame.add("sMsg", new JsonObject());
        frame.addProperty("unixTime", System.currentTimeMillis());
        frame.addProperty("version", ImServer.VERSION);
        socket.send(frame.toString());
        return frameId;
    }

    /** The next frame relayed to this peer (or answered by the server), or null after the timeout. */
    public JsonObject receive(long timeoutMillis) throws InterruptedException {
        return frames.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Posts a v1 channel message (POST /api/v1/im/message) to "to", with msg the channel message
     * {action, errcode: 200, errMsg: "", data}; gives the id the server keeps it under.
     */
    public String postMessage(String to, String action, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("from", peerId);
        body.addProperty("to", to);
        body.addProperty("id", UUID.randomUUID().toString());
        body.addProperty("msg", clientMessage(action, 200, data).toString());
        body.addProperty("version", ImServer.VERSION);
        Request request = new Request.Builder().url("http://" + address + "/api/v1/im/message")
                .post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = client.newCall(request).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (!response.isSuccessful()) {
                throw new IOException("message refused: " + reply.get("message").getAsString());
            }
            return reply.getAsJsonObject("data").get("id").getAsString();
        }
    }

    public void close() {
        if (socket != null) {
            socket.close(1000, "peer going away");
        }
    }

    private static JsonObject clientMessage(String action, int errcode, JsonElement data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("action", action);
        msg.addProperty("errcode", errcode);
        msg.addProperty("errMsg", "");
        msg.add("data", data != null ? data : new JsonObject());
        return msg;
    }
}
