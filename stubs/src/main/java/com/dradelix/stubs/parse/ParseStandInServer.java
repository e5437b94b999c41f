// Stand-in for the Parse server (the app's update check and website suggestions query it through the
// Parse Android SDK 1.17.3), which can't be had here. A small real server on 127.0.0.1 that speaks the
// part of the Parse REST protocol the SDK uses: under "/parse/" it keeps rows
// per class and answers
//   POST classes/<ClassName> with {"_method":"GET", "where":"<json>", "order":"a,-b", "limit":"n", "skip":"n"}
//     (the SDK sends every find query this way): the rows whose fields equal each "where" value, sorted
//     and cut, as {"results":[{objectId, createdAt, updatedAt, ...fields}]};
//   POST classes/<ClassName> with the fields of a new object (a save): stores the row, 201 {objectId, createdAt}.
// Rows are also added by addRow(className, fields). Only equality constraints are understood; a query
// operator ("$gt", ...) is answered with Parse's error 102 (invalid query).
package com.dradelix.stubs.parse;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseStandInServer implements HttpHandler {

    /** Where the server answers; a shared HttpServer can mount this handler at the same path. */
    public static final String MOUNT_PATH = "/parse/";

    /** Parse Server's page size when a query gives no limit. */
    private static final int DEFAULT_LIMIT = 100;
    private static final int INVALID_QUERY = 102;
    private static final int INVALID_JSON = 107;
    private static final Pattern CLASS_PATH = Pattern.compile("classes/([A-Za-z_][A-Za-z0-9_]*)/?");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, List<JsonObject>> rows = new HashMap<>();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Binds 127.0.0.1 on the given port (0 picks a free one) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(MOUNT_PATH, this);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Stores a row of the class with the given fields (plain values: strings, numbers, booleans, maps,
     * lists) and returns its new objectId.
     */
    public String addRow(String className, Map<String, ?> fields) {
        return insert(className, gson.toJsonTree(fields).getAsJsonObject()).get("objectId").getAsString();
    }

    private synchronized JsonObject insert(String className, JsonObject fields) {
        JsonObject row = new JsonObject();
        String objectId = newObjectId();
        String now = formatDate(new Date());
        row.addProperty("objectId", objectId);
        row.addProperty("createdAt", now);
        row.addProperty("updatedAt", now);
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String key = field.getKey();
            if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("updatedAt")) {
                row.add(key, field.getValue());
            }
        }
        rows.computeIfAbsent(className, name -> new ArrayList<>()).add(row);
        return row;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String route = path.startsWith(MOUNT_PATH) ? path.substring(MOUNT_PATH.length()) : path;
            Matcher matcher = CLASS_PATH.matcher(route);
            if (!matcher.matches()) {
                reply(exchange, 404, error(-1, "unknown route " + path));
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 405, error(-1, "method " + exchange.getRequestMethod() + " not served"));
                return;
            }
            String className = matcher.group(1);
            JsonObject body;
            try {
                JsonElement parsed = new JsonParser().parse(readBody(exchange.getRequestBody()));
                if (!parsed.isJsonObject()) {
                    throw new JsonSyntaxException("body is not a JSON object");
                }
                body = parsed.getAsJsonObject();
            } catch (JsonSyntaxException | IllegalStateException e) {
                reply(exchange, 400, error(INVALID_JSON, "invalid JSON"));
                return;
            }
            JsonElement method = body.remove("_method");
            if (method == null) {
                reply(exchange, 201, create(className, body));
            } else if (method.getAsString().equals("GET")) {
                find(exchange, className, body);
            } else {
                reply(exchange, 405, error(-1, "method " + method.getAsString() + " not served"));
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject create(String className, JsonObject fields) {
        JsonObject row = insert(className, fields);
        JsonObject created = new JsonObject();
        created.add("objectId", row.get("objectId"));
        created.add("createdAt", row.get("createdAt"));
        return created;
    }

    private void find(HttpExchange exchange, String className, JsonObject params) throws IOException {
        JsonObject where;
        int limit;
        int skip;
        try {
            where = params.has("where") ? asObject(params.get("where")) : new JsonObject();
            limit = params.has("limit") ? params.get("limit").getAsInt() : DEFAULT_LIMIT;
            skip = params.has("skip") ? params.get("skip").getAsInt() : 0;
        } catch (RuntimeException e) {
            reply(exchange, 400, error(INVALID_JSON, "invalid query parameters"));
            return;
        }
        for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
            if (isOperator(constraint.getValue())) {
                reply(exchange, 400, error(INVALID_QUERY, "only equality constraints are served, not "
                        + constraint.getValue()));
                return;
            }
        }
        List<JsonObject> matches = new ArrayList<>();
        synchronized (this) {
            for (JsonObject row : rows.getOrDefault(className, new ArrayList<>())) {
                if (matchesAll(row, where)) {
                    matches.add(row.deepCopy());
                }
            }
        }
        if (params.has("order")) {
            matches.sort(ordering(params.get("order").getAsString()));
        }
        JsonArray results = new JsonArray();
        for (int i = Math.max(skip, 0); i < matches.size() && results.size() < limit; i++) {
            results.add(matches.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        reply(exchange, 200, answer);
    }

    /** The SDK sends "where" as a string holding the JSON object. */
    private static JsonObject asObject(JsonElement element) {
        if (element.isJsonPrimitive()) {
            return new JsonParser().parse(element.getAsString()).getAsJsonObject();
        }
        return element.getAsJsonObject();
    }

    private static boolean isOperator(JsonElement value) {
        if (!value.isJsonObject()) {
            return false;
        }
        for (String key : value.getAsJsonObject().keySet()) {
            if (key.startsWith("$")) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesAll(JsonObject row, JsonObject where) {
        for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
            if (!valueOf(row, constraint.getKey()).equals(constraint.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static JsonElement valueOf(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null ? JsonNull.INSTANCE : value;
    }

    /** "a,-b": ascending by a, then descending by b. */
    private static Comparator<JsonObject> ordering(String order) {
        Comparator<JsonObject> comparator = (a, b) -> 0;
        for (String key : order.split(",")) {
            String name = key.trim();
            if (name.isEmpty()) {
                continue;
            }
            boolean descending = name.startsWith("-");
            String field = descending ? name.substring(1) : name;
            Comparator<JsonObject> byField = (a, b) -> compareValues(valueOf(a, field), valueOf(b, field));
            comparator = comparator.thenComparing(descending ? byField.reversed() : byField);
        }
        return comparator;
    }

    /** Missing values first, then numbers, strings, objects (dates by their time), arrays, booleans. */
    private static int compareValues(JsonElement a, JsonElement b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        switch (rankA) {
            case 1:
                return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
            case 2:
                return a.getAsString().compareTo(b.getAsString());
            case 3:
                return isoOf(a).compareTo(isoOf(b));
            case 5:
                return Boolean.compare(a.getAsBoolean(), b.getAsBoolean());
            default:
                return 0;
        }
    }

    private static int rank(JsonElement value) {
        if (value.isJsonNull()) {
            return 0;
        }
        if (value.isJsonObject()) {
            return 3;
        }
        if (value.isJsonArray()) {
            return 4;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isNumber() ? 1 : primitive.isString() ? 2 : 5;
    }

    private static String isoOf(JsonElement value) {
        JsonElement iso = value.getAsJsonObject().get("iso");
        return iso == null ? "" : iso.getAsString();
    }

    private String newObjectId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    private static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", message);
        return error;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the server on the port given as the first argument (0 or none: a free one) and prints the port. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ParseStandInServer parse = new ParseStandInServer();
        System.out.println(parse.start(port));
    }
}
