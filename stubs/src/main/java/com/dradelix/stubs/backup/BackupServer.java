// Stand-in for the backup server (https://api.backup.example), which can't be had here. It answers the
// app's BackupService (app/settings/api): it keeps each uploaded file by its fileKey (taken exactly as it
// comes) and version, refuses an upload whose version is not newer than the stored one, and serves the
// last file, a given version and the list of versions, in memory or in a folder given to it.
package com.dradelix.stubs.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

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
public class BackupServer extends Dispatcher {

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
    private final MockWebServer server = new MockWebServer();
    private final Map<String, NavigableMap<Integer, Stored>> files = new HashMap<>();
    private final File folder;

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

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one) and gives the bound port.
     */
    public int start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Arguments: [port [folder]]. */
    public static void main(String[] args) throws Exception {
        BackupServer backupServer = new BackupServer(args.length > 1 ? new File(args[1]) : null);
        int port = backupServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backup stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** True for the requests this server answers, so that a server for several hosts can hand them on. */
    public boolean handles(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        return path.startsWith(API + "file") || path.startsWith(DOWNLOAD);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String method = request.getMethod();
        try {
            if (path.equals(API + "file")) {
                return method.equals("POST") ? upload(request) : new MockResponse().setResponseCode(405);
            }
            if (!method.equals("GET")) {
                return new MockResponse().setResponseCode(405);
            }
            // "/api/v2/app/file/last/{fileKey}" splits into "", "api", "v2", "app", "file", "last", key.
            String[] segments = path.split("/", -1);
            if (path.startsWith(API + "file/last/") && segments.length == 7) {
                return fileUrl(request, segment(segments[6]), null);
            } else if (path.startsWith(API + "files/recovery/") && segments.length == 7) {
                return history(request, segment(segments[6]));
            } else if (path.startsWith(API + "file/") && segments.length == 7) {
                Integer version = parseVersion(segments[6]);
                return version == null ? new MockResponse().setResponseCode(404)
                        : fileUrl(request, segment(segments[5]), version);
            } else if (path.startsWith(DOWNLOAD) && segments.length == 4) {
                return download(segment(segments[2]), parseVersion(segments[3]));
            }
            return new MockResponse().setResponseCode(404);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private synchronized MockResponse upload(RecordedRequest request) throws IOException {
        Map<String, byte[]> parts = parseMultipart(request.getHeader("Content-Type"), request.getBody().readByteArray());
        String fileKey = text(parts.get("fileKey"));
        Integer version = parseVersion(text(parts.get("version")));
        byte[] file = parts.get("file");
        NavigableMap<Integer, Stored> versions = fileKey == null ? null : files.get(fileKey);
        int current = versions == null || versions.isEmpty() ? 0 : versions.lastKey();
        Stored currentFile = versions == null ? null : versions.get(current);
        if (fileKey == null || fileKey.isEmpty() || version == null || file == null) {
            return json(400, envelope(CODE_BAD_REQUEST, "fileKey, version and file are required", false,
                    uploadData(request, fileKey, current, currentFile)));
        }
        if (version <= current) {
            return json(400, envelope(CODE_VERSION_NOT_NEWER, "version " + version + " is not newer than " + current,
                    false, uploadData(request, fileKey, current, currentFile)));
        }
        Stored stored = new Stored(file, System.currentTimeMillis(),
                text(parts.get("sign")), text(parts.get("appSignPublicKey")));
        if (versions == null) {
            versions = new TreeMap<>();
            files.put(fileKey, versions);
        }
        versions.put(version, stored);
        save(fileKey, version, stored);
        return json(200, envelope(0, "success", true, uploadData(request, fileKey, version, stored)));
    }

    private JsonObject uploadData(RecordedRequest request, String fileKey, int version, Stored stored) {
        JsonObject data = new JsonObject();
        data.addProperty("fileKey", fileKey);
        data.addProperty("version", version);
        data.addProperty("url", stored == null ? "" : downloadUrl(request, fileKey, version));
        data.addProperty("sha256", stored == null ? "" : stored.sha256);
        data.addProperty("createAt", stored == null ? 0L : stored.createAt);
        return data;
    }

    /** The last version when version is null, else that version. */
    private synchronized MockResponse fileUrl(RecordedRequest request, String fileKey, Integer version) {
        NavigableMap<Integer, Stored> versions = files.get(fileKey);
        if (versions != null && !versions.isEmpty() && version == null) {
            version = versions.lastKey();
        }
        Stored stored = versions == null || version == null ? null : versions.get(version);
        if (stored == null) {
            return json(400, envelope(CODE_NOT_FOUND, "no backup file for this key", false, null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", downloadUrl(request, fileKey, version));
        data.addProperty("key", fileKey);
        data.addProperty("sha256", stored.sha256);
        data.addProperty("createAt", String.valueOf(stored.createAt));
        return json(200, envelope(0, "success", true, data));
    }

    private synchronized MockResponse history(RecordedRequest request, String fileKey) {
        JsonArray list = new JsonArray();
        NavigableMap<Integer, Stored> versions = files.get(fileKey);
        if (versions != null) {
            for (Map.Entry<Integer, Stored> entry : versions.descendingMap().entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("fileKey", fileKey);
                item.addProperty("version", entry.getKey());
                item.addProperty("url", downloadUrl(request, fileKey, entry.getKey()));
                item.addProperty("createAt", entry.getValue().createAt);
                item.addProperty("sha256", entry.getValue().sha256);
                list.add(item);
            }
        }
        return json(200, envelope(0, "success", true, list));
    }

    private synchronized MockResponse download(String fileKey, Integer version) {
        NavigableMap<Integer, Stored> versions = files.get(fileKey);
        Stored stored = versions == null || version == null ? null : versions.get(version);
        if (stored == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(stored.bytes));
    }

    /**
     * The download url under the host the app asked for (X-Forwarded-Host, set by the app's server-host
     * setting, which maps it back here), or under this server's own address when asked directly.
     */
    private static String downloadUrl(RecordedRequest request, String fileKey, int version) {
        String forwarded = request.getHeader("X-Forwarded-Host");
        String host = request.getHeader("Host");
        String base = forwarded != null ? "https://" + forwarded
                : host != null ? "http://" + host : "https://" + DEFAULT_HOST;
        return base + DOWNLOAD + encode(fileKey).replace("+", "%20") + "/" + version;
    }

    private static JsonObject envelope(int code, String message, boolean success, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.addProperty("success", success);
        reply.add("data", data);
        return reply;
    }

    private MockResponse json(int status, JsonObject reply) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store")
                .setBody(gson.toJson(reply));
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
