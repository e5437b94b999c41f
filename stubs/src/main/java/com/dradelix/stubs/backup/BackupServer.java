// Stand-in for the backup server (https://api.backup.example), which can't be had here. It answers the
// app's BackupService (app/settings/api): it keeps each uploaded file by its fileKey (taken exactly as it
// comes) and version, refuses an upload whose version is not newer than the stored one, and serves the
// last file, a given version and the list of versions, in memory or in a folder given to it.
package com.dradelix.stubs.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Routes (all under the host the app names; replies are {code, message, success, data}):
 * <ul>
 * <li>POST /api/v2/app/file, multipart parts fileKey, version, appSignPublicKey, sign and file: 200 with
 * data {fileKey, version, url, sha256, createAt (ms)}; 400 with code 1203 and data.version = the stored
 * version when the version is not newer (the app takes that version and retries), 400 with code 1201 and
 * the same data when a part is missing or the version is no number.</li>
 * <li>GET /api/v2/app/file/last/{fileKey} and /api/v2/app/file/{fileKey}/{version}: 200 with data {url,
 * key, sha256, createAt (ms as text)}; 400 with code 1202 when there is no such file.</li>
 * <li>GET /api/v2/app/files/recovery/{fileKey}: 200 with data [{fileKey, version, url, createAt (ms),
 * sha256}], newest first (empty for an unknown key).</li>
 * <li>GET /download/{fileKey}/{version}: the file's bytes (the url handed out above).</li>
 * </ul>
 */
public class BackupServer implements HttpHandler {

    static final int CODE_BAD_REQUEST = 1201;
    static final int CODE_NOT_FOUND = 1202;
    /** The code the app retries on, after taking data.version (settings/job/BackupTask). */
    static final int CODE_VERSION_NOT_NEWER = 1203;

    private static final String API = "/api/v2/app/";
    private static final String DOWNLOAD = "/download/";
    private static final String DEFAULT_HOST = "api.backup.example";

    private static final class Stored {
        final byte[] bytes;
        final long createAt;
        final String sha256;
        final String sign;
        final String appSignPublicKey;

        Stored(byte[] bytes, long createAt, String sign, String appSignPublicKey) {
            this.bytes = bytes;
            this.createAt = createAt;
            this.sha256 = sha256(bytes);
            this.sign = sign;
            this.appSignPublicKey = appSignPublicKey;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, NavigableMap<Integer, Stored>> files = new HashMap<>();
    private final File folder;
    private HttpServer server;

    /** Keeps the files in memory only. */
    public BackupServer() {
        this(null);
    }

    /** Keeps the files in the given folder (one sub-folder per key), reading back what it holds. */
    public BackupServer(File folder) {
        this.folder = folder;
        if (folder != null) {
            load();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackupServer backupServer = new BackupServer(args.length > 1 ? new File(args[1]) : null);
        System.out.println(backupServer.start(port));
    }

    /** Binds 127.0.0.1 on the given port (0 picks a free one) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            if (path.equals(API + "file")) {
                if (!method.equals("POST")) {
                    sendStatus(exchange, 405);
                } else {
                    upload(exchange);
                }
                return;
            }
            if (!method.equals("GET")) {
                sendStatus(exchange, 405);
                return;
            }
            // "/api/v2/app/file/last/{fileKey}" splits into "", "api", "v2", "app", "file", "last", key.
            String[] segments = path.split("/", -1);
            if (path.startsWith(API + "file/last/") && segments.length == 7) {
                sendFileUrl(exchange, segment(segments[6]), null);
            } else if (path.startsWith(API + "files/recovery/") && segments.length == 7) {
                sendHistory(exchange, segment(segments[6]));
            } else if (path.startsWith(API + "file/") && segments.length == 7) {
                Integer version = parseVersion(segments[6]);
                if (version == null) {
                    sendStatus(exchange, 404);
                } else {
                    sendFileUrl(exchange, segment(segments[5]), version);
                }
            } else if (path.startsWith(DOWNLOAD) && segments.length == 4) {
                download(exchange, segment(segments[2]), parseVersion(segments[3]));
            } else {
                sendStatus(exchange, 404);
            }
        } finally {
            exchange.close();
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parseMultipart(
                exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
        String fileKey = text(parts.get("fileKey"));
        Integer version = parseVersion(text(parts.get("version")));
        byte[] file = parts.get("file");
        JsonObject reply;
        int status;
        synchronized (this) {
            NavigableMap<Integer, Stored> versions = fileKey == null ? null : files.get(fileKey);
            int current = versions == null || versions.isEmpty() ? 0 : versions.lastKey();
            if (fileKey == null || fileKey.isEmpty() || version == null || file == null) {
                status = 400;
                reply = envelope(CODE_BAD_REQUEST, "fileKey, version and file are required", false,
                        uploadData(exchange, fileKey, current, versions == null ? null : versions.get(current)));
            } else if (version <= current) {
                status = 400;
                reply = envelope(CODE_VERSION_NOT_NEWER, "version " + version + " is not newer than " + current, false,
                        uploadData(exchange, fileKey, current, versions.get(current)));
            } else {
                Stored stored = new Stored(file, System.currentTimeMillis(),
                        text(parts.get("sign")), text(parts.get("appSignPublicKey")));
                if (versions == null) {
                    versions = new TreeMap<>();
                    files.put(fileKey, versions);
                }
                versions.put(version, stored);
                save(fileKey, version, stored);
                status = 200;
                reply = envelope(0, "success", true, uploadData(exchange, fileKey, version, stored));
            }
        }
        sendJson(exchange, status, reply);
    }

    private JsonObject uploadData(HttpExchange exchange, String fileKey, int version, Stored stored) {
        JsonObject data = new JsonObject();
        data.addProperty("fileKey", fileKey);
        data.addProperty("version", version);
        data.addProperty("url", stored == null ? "" : downloadUrl(exchange, fileKey, version));
        data.addProperty("sha256", stored == null ? "" : stored.sha256);
        data.addProperty("createAt", stored == null ? 0L : stored.createAt);
        return data;
    }

    /** The last version when version is null, else that version. */
    private void sendFileUrl(HttpExchange exchange, String fileKey, Integer version) throws IOException {
        JsonObject reply;
        synchronized (this) {
            NavigableMap<Integer, Stored> versions = files.get(fileKey);
            if (versions != null && !versions.isEmpty() && version == null) {
                version = versions.lastKey();
            }
            Stored stored = versions == null || version == null ? null : versions.get(version);
            if (stored == null) {
                sendJson(exchange, 400, envelope(CODE_NOT_FOUND, "no backup file for this key", false, null));
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", downloadUrl(exchange, fileKey, version));
            data.addProperty("key", fileKey);
            data.addProperty("sha256", stored.sha256);
            data.addProperty("createAt", String.valueOf(stored.createAt));
            reply = envelope(0, "success", true, data);
        }
        sendJson(exchange, 200, reply);
    }

    private void sendHistory(HttpExchange exchange, String fileKey) throws IOException {
        JsonArray list = new JsonArray();
        synchronized (this) {
            NavigableMap<Integer, Stored> versions = files.get(fileKey);
            if (versions != null) {
                for (Map.Entry<Integer, Stored> entry : versions.descendingMap().entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("fileKey", fileKey);
                    item.addProperty("version", entry.getKey());
                    item.addProperty("url", downloadUrl(exchange, fileKey, entry.getKey()));
                    item.addProperty("createAt", entry.getValue().createAt);
                    item.addProperty("sha256", entry.getValue().sha256);
                    list.add(item);
                }
            }
        }
        sendJson(exchange, 200, envelope(0, "success", true, list));
    }

    private void download(HttpExchange exchange, String fileKey, Integer version) throws IOException {
        Stored stored;
        synchronized (this) {
            NavigableMap<Integer, Stored> versions = files.get(fileKey);
            stored = versions == null || version == null ? null : versions.get(version);
        }
        if (stored == null) {
            sendStatus(exchange, 404);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, stored.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(stored.bytes);
        }
    }

    /**
     * The download url under the host the app asked for (X-Forwarded-Host, set by the app's server-host
     * setting, which maps it back here), or under this server's own address when asked directly.
     */
    private static String downloadUrl(HttpExchange exchange, String fileKey, int version) {
        String forwarded = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = forwarded != null ? "https://" + forwarded
                : host != null ? "http://" + host : "https://" + DEFAULT_HOST;
        return base + DOWNLOAD + encode(fileKey).replace("+", "%20") + "/" + version;
    }

    private static JsonObject envelope(int code, String message, boolean success, com.google.gson.JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.addProperty("success", success);
        reply.add("data", data);
        return reply;
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }

    /**
     * The parts of a multipart/form-data body by name: the bytes between each part's blank line and the
     * next boundary.
     */
    static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = null;
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String p = param.trim();
                if (p.toLowerCase().startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            int headersStart = pos + 2;
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0) {
                break;
            }
            int contentEnd = indexOf(body, nextDelimiter, headersEnd + headerEnd.length);
            if (contentEnd < 0) {
                break;
            }
            String name = partName(new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8));
            if (name != null) {
                int start = headersEnd + headerEnd.length;
                byte[] content = new byte[contentEnd - start];
                System.arraycopy(body, start, content, 0, content.length);
                parts.put(name, content);
            }
            pos = contentEnd + 2;
        }
        return parts;
    }

    private static String partName(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String param : line.split(";")) {
                    String p = param.trim();
                    if (p.startsWith("name=")) {
                        return p.substring("name=".length()).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Writes the file as {folder}/{key}/{version}.kdbx and what came with it as {version}.json. */
    private void save(String fileKey, int version, Stored stored) throws IOException {
        if (folder == null) {
            return;
        }
        File dir = new File(folder, encode(fileKey));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, version + ".kdbx"))) {
            out.write(stored.bytes);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("createAt", stored.createAt);
        meta.addProperty("sign", stored.sign);
        meta.addProperty("appSignPublicKey", stored.appSignPublicKey);
        try (OutputStream out = new FileOutputStream(new File(dir, version + ".json"))) {
            out.write(gson.toJson(meta).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void load() {
        File[] keyDirs = folder.listFiles(File::isDirectory);
        if (keyDirs == null) {
            return;
        }
        for (File dir : keyDirs) {
            File[] kdbx = dir.listFiles((d, name) -> name.endsWith(".kdbx"));
            if (kdbx == null) {
                continue;
            }
            NavigableMap<Integer, Stored> versions = new TreeMap<>();
            for (File file : kdbx) {
                Integer version = parseVersion(file.getName().substring(0, file.getName().length() - 5));
                if (version == null) {
                    continue;
                }
                try (InputStream in = new FileInputStream(file);
                     Reader meta = new InputStreamReader(
                             new FileInputStream(new File(dir, version + ".json")), StandardCharsets.UTF_8)) {
                    JsonObject m = gson.fromJson(meta, JsonObject.class);
                    versions.put(version, new Stored(readAll(in), m.get("createAt").getAsLong(),
                            m.has("sign") ? m.get("sign").getAsString() : null,
                            m.has("appSignPublicKey") ? m.get("appSignPublicKey").getAsString() : null));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
            files.put(decode(dir.getName()), versions);
        }
    }

    private static Integer parseVersion(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A percent-encoded path segment as text ("+" stays "+" in a path). */
    private static String segment(String raw) {
        return decode(raw.replace("+", "%2B"));
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
