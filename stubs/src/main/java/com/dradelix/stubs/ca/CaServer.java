/*
 * Stand-in for the CA and short-message server (https://ca.service.example), which can't be had
 * here. A small real server on 127.0.0.1 that answers the endpoints of the app's CaApi: it keeps a
 * stand-in root CA and intermediate CA, issues certificates for submitted CSRs, proposes ids,
 * runs the email sign-up flow (the code it would mail is kept for lastMailedCode) and stores short
 * messages for their receivers. The root is the stand-in's own (its key is committed beside this
 * file and labelled so); the app bundles its certificate as assets/dradelix_root_ca_g1.pem.
 */
package com.dradelix.stubs.ca;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CaServer implements HttpHandler {

    /** Reply codes of 400 answers; 2001 and 2002 are the ones the app tells apart. */
    public static final int CN_ALREADY_USED = 2001;
    public static final int CN_NOT_MATCH_CERT = 2002;
    public static final int INVALID_CSR = 2003;
    public static final int CERT_NOT_FOUND = 2004;
    public static final int BAD_REQUEST = 1001;
    public static final int EMAIL_NOT_REGISTERED = 1002;
    public static final int INVALID_VERIFY_CODE = 1003;
    public static final int SHORT_URL_NOT_FOUND = 3001;
    public static final int NOT_A_RECEIVER = 3002;
    public static final int SHORT_URL_NOT_VALID_NOW = 3003;

    static final String INTERMEDIATE_KEY = "vendor_ca_g1a";
    private static final String ROOT_RESOURCE = "stand-in-root-ca.pem";
    private static final String ROOT_KEY_RESOURCE = "stand-in-root-ca.key.pem";
    private static final String[] LANGUAGES = {"zh_CN", "zh_TW", "en_US"};
    private static final int WORDS_PER_ID = 4;
    private static final int PROPOSALS = 5;
    private static final String CODE_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final File dataDir;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();
    private X509CertificateHolder intermediate;
    private PrivateKey intermediateKey;
    /** Issued certificates by cn, kept in dataDir/issued.json. */
    private final Map<String, IssuedCert> issued = new LinkedHashMap<>();
    /** Email sign-ups waiting for their code, by email. */
    private final Map<String, PendingSignUp> pendingSignUps = new HashMap<>();
    private final Map<String, String> mailedCodes = new HashMap<>();
    private final Map<String, ShortMessage> shortMessages = new HashMap<>();
    private HttpServer server;

    static class IssuedCert {
        String cn;
        String cnName;
        String crt;
        String createAt;
        String mobileAppId;
        String csrid;
    }

    static class PendingSignUp {
        String code;
        PKCS10CertificationRequest csr;
    }

    static class ShortMessage {
        String content;
        String sender;
        List<String> receivers = new ArrayList<>();
        String from;
        long validFrom;
        long validUntil;
    }

    /**
     * The server keeps its intermediate CA and the certificates it issued in dataDir; the
     * intermediate is made (and signed by the stand-in root) at the first start.
     */
    public CaServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        loadIntermediate();
        loadIssued();
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The six-digit code last "mailed" to this email by /api/signNew, or null. */
    public synchronized String lastMailedCode(String email) {
        return mailedCodes.get(email);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (method.equals("GET") && path.equals("/api/v1/ca/cert/" + INTERMEDIATE_KEY)) {
                ok(exchange, certData(INTERMEDIATE_KEY, INTERMEDIATE_KEY, pem(intermediate),
                        isoTime(intermediate.getNotBefore())));
            } else if (method.equals("GET") && path.startsWith("/api/v1/ca/cert/")) {
                getCert(exchange, path.substring("/api/v1/ca/cert/".length()));
            } else if (method.equals("POST") && path.equals("/api/v1/ca/cn/proposal")) {
                propose(exchange, body(exchange));
            } else if (method.equals("POST") && path.equals("/api/v1/ca/cert")) {
                issue(exchange, body(exchange));
            } else if (method.equals("POST") && path.equals("/api/signNew")) {
                signNew(exchange, body(exchange));
            } else if (method.equals("GET") && path.equals("/user/cert/activate")) {
                activate(exchange, query.get("code"), query.get("id"));
            } else if (method.equals("POST") && path.equals("/api/fetchCert")) {
                fetchCert(exchange, body(exchange));
            } else if (method.equals("POST") && path.equals("/api/v1/app/url")) {
                createShortUrl(exchange, body(exchange), query.get("from"));
            } else if (method.equals("GET") && path.equals("/api/v1/app/url")) {
                getShortUrl(exchange, query.get("code"), query.get("cn"));
            } else {
                reply(exchange, 404, 404, "not found", false, null);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, BAD_REQUEST, "bad request: " + e, false, null);
        } catch (Exception e) {
            reply(exchange, 500, 500, e.toString(), false, null);
        } finally {
            exchange.close();
        }
    }

    // --- certificates ---

    private void getCert(HttpExchange exchange, String key) throws IOException {
        IssuedCert cert = issued.containsKey(key) ? issued.get(key) : findByName(key);
        if (cert == null) {
            fail(exchange, CERT_NOT_FOUND, "cert not found");
        } else {
            ok(exchange, certData(cert.cn, cert.cnName, cert.crt, cert.createAt));
        }
    }

    private void propose(HttpExchange exchange, JsonObject body) throws IOException {
        String language = string(body, "language");
        String appId = string(body, "mobileAppId");
        if (appId == null || !Arrays.asList(LANGUAGES).contains(language)) {
            fail(exchange, BAD_REQUEST, "language and mobileAppId wanted");
            return;
        }
        JsonArray list = new JsonArray();
        while (list.size() < PROPOSALS) {
            StringBuilder id = new StringBuilder(language).append(':');
            for (int i = 0; i < WORDS_PER_ID; i++) {
                id.append(i == 0 ? "" : "-").append(random.nextInt(2048));
            }
            if (!issued.containsKey(id.toString()) && !list.contains(new JsonPrimitive(id.toString()))) {
                list.add(id.toString());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("mobileAppId", appId);
        data.addProperty("resultLength", list.size());
        data.addProperty("resultExpireTime", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10));
        data.add("resultList", list);
        ok(exchange, data);
    }

    private void issue(HttpExchange exchange, JsonObject body) throws Exception {
        String cn = string(body, "cn");
        String cnName = string(body, "cnName");
        String csrPem = string(body, "csr");
        if (cn == null || cn.isEmpty() || csrPem == null) {
            fail(exchange, BAD_REQUEST, "cn and csr wanted");
            return;
        }
        if (issued.containsKey(cn) || (cnName != null && !cnName.isEmpty() && findByName(cnName) != null)) {
            fail(exchange, CN_ALREADY_USED, "cn already used");
            return;
        }
        PKCS10CertificationRequest csr = parseCsr(csrPem);
        if (csr == null) {
            fail(exchange, INVALID_CSR, "invalid csr");
            return;
        }
        if (!cn.equals(csrCommonName(csr))) {
            fail(exchange, CN_NOT_MATCH_CERT, "cn not match cert");
            return;
        }
        IssuedCert cert = store(cn, cnName == null ? "" : cnName, string(body, "mobileAppId"), csr);
        ok(exchange, certData(cert.cn, cert.cnName, cert.crt, cert.createAt));
    }

    private IssuedCert findByName(String cnName) {
        for (IssuedCert c : issued.values()) {
            if (cnName.equals(c.cnName)) {
                return c;
            }
        }
        return null;
    }

    private IssuedCert store(String cn, String cnName, String appId, PKCS10CertificationRequest csr)
            throws Exception {
        X509CertificateHolder holder = issueUserCert(cn, csr.getSubjectPublicKeyInfo());
        IssuedCert cert = new IssuedCert();
        cert.cn = cn;
        cert.cnName = cnName;
        cert.crt = pem(holder);
        cert.createAt = isoTime(new Date());
        cert.mobileAppId = appId;
        cert.csrid = holder.getSerialNumber().toString(16);
        issued.put(cn, cert);
        Files.write(new File(dataDir, "issued.json").toPath(),
                gson.toJson(issued.values()).getBytes(StandardCharsets.UTF_8));
        return cert;
    }

    // --- email sign-up ---

    private void signNew(HttpExchange exchange, JsonObject body) throws IOException {
        String email = string(body, "cn");
        String csrPem = string(body, "csr");
        if (email == null || !email.contains("@") || csrPem == null) {
            fail(exchange, BAD_REQUEST, "cn (email) and csr wanted");
            return;
        }
        if (issued.containsKey(email)) {
            fail(exchange, CN_ALREADY_USED, "email already registered");
            return;
        }
        PKCS10CertificationRequest csr = parseCsr(csrPem);
        if (csr == null || !email.equals(csrCommonName(csr))) {
            fail(exchange, INVALID_CSR, "invalid csr");
            return;
        }
        PendingSignUp signUp = new PendingSignUp();
        signUp.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        signUp.csr = csr;
        pendingSignUps.put(email, signUp);
        // No mail can be sent from here: the code is kept for lastMailedCode and printed.
        mailedCodes.put(email, signUp.code);
        System.out.println("CA stand-in: verification code for " + email + ": " + signUp.code);
        ok(exchange, gson.toJsonTree("verification code sent to " + email));
    }

    private void activate(HttpExchange exchange, String code, String email) throws Exception {
        PendingSignUp signUp = email == null ? null : pendingSignUps.get(email);
        if (signUp == null || !signUp.code.equals(code)) {
            fail(exchange, INVALID_VERIFY_CODE, "invalid verify code");
            return;
        }
        pendingSignUps.remove(email);
        store(email, email, null, signUp.csr);
        ok(exchange, gson.toJsonTree("activated"));
    }

    private void fetchCert(HttpExchange exchange, JsonObject body) throws IOException {
        String email = string(body, "cn");
        IssuedCert cert = email == null ? null : issued.get(email);
        if (cert == null) {
            fail(exchange, EMAIL_NOT_REGISTERED, "email not registered");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("crt", cert.crt);
        data.addProperty("csrid", cert.csrid);
        ok(exchange, data);
    }

    // --- short messages ---

    private void createShortUrl(HttpExchange exchange, JsonObject body, String from) throws IOException {
        String content = string(body, "content");
        if (content == null || content.isEmpty()) {
            fail(exchange, BAD_REQUEST, "content wanted");
            return;
        }
        ShortMessage message = new ShortMessage();
        message.content = content;
        message.sender = string(body, "sender");
        message.from = from;
        if (body.has("receivers") && body.get("receivers").isJsonArray()) {
            for (JsonElement receiver : body.getAsJsonArray("receivers")) {
                message.receivers.add(receiver.getAsString());
            }
        }
        // Offsets are seconds from now; a missing or zero expiry offset means the message keeps.
        long now = System.currentTimeMillis();
        long start = body.has("validStartTimeOffset") ? body.get("validStartTimeOffset").getAsLong() : 0;
        long expire = body.has("validExpireTimeOffset") ? body.get("validExpireTimeOffset").getAsLong() : 0;
        message.validFrom = now + TimeUnit.SECONDS.toMillis(start);
        message.validUntil = expire > 0 ? now + TimeUnit.SECONDS.toMillis(expire) : Long.MAX_VALUE;
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code = sb.toString();
        } while (shortMessages.containsKey(code));
        shortMessages.put(code, message);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        ok(exchange, data);
    }

    private void getShortUrl(HttpExchange exchange, String code, String cn) throws IOException {
        ShortMessage message = code == null ? null : shortMessages.get(code);
        long now = System.currentTimeMillis();
        if (message == null) {
            fail(exchange, SHORT_URL_NOT_FOUND, "short url not found");
        } else if (!message.receivers.isEmpty() && !message.receivers.contains(cn)) {
            fail(exchange, NOT_A_RECEIVER, "not a receiver");
        } else if (now < message.validFrom || now >= message.validUntil) {
            fail(exchange, SHORT_URL_NOT_VALID_NOW, "short url expired or not valid yet");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("content", message.content);
            ok(exchange, data);
        }
    }

    // --- the CAs ---

    private void loadIntermediate() throws Exception {
        File certFile = new File(dataDir, "intermediate-ca.pem");
        File keyFile = new File(dataDir, "intermediate-ca.key.pem");
        if (certFile.isFile() && keyFile.isFile()) {
            intermediate = (X509CertificateHolder) readPem(Files.newInputStream(certFile.toPath()));
            intermediateKey = keyConverter.getKeyPair((PEMKeyPair) readPem(Files.newInputStream(keyFile.toPath())))
                    .getPrivate();
            return;
        }
        X509CertificateHolder root = (X509CertificateHolder) readPem(CaServer.class.getResourceAsStream(ROOT_RESOURCE));
        PrivateKey rootKey = keyConverter.getKeyPair((PEMKeyPair) readPem(CaServer.class.getResourceAsStream(ROOT_KEY_RESOURCE)))
                .getPrivate();
        KeyPair keyPair = newRsaKeyPair();
        intermediate = caCert(new X500Name("CN=Dradelix Stand-in CA G1A,O=Dradelix stand-in"), keyPair,
                root.getSubject(), rootKey, root.getSubjectPublicKeyInfo(), root.getNotBefore(), root.getNotAfter());
        intermediateKey = keyPair.getPrivate();
        dataDir.mkdirs();
        Files.write(certFile.toPath(), pem(intermediate).getBytes(StandardCharsets.UTF_8));
        Files.write(keyFile.toPath(), pem(keyPair).getBytes(StandardCharsets.UTF_8));
    }

    private void loadIssued() throws IOException {
        File file = new File(dataDir, "issued.json");
        if (file.isFile()) {
            List<IssuedCert> certs = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<List<IssuedCert>>() { }.getType());
            for (IssuedCert cert : certs) {
                issued.put(cert.cn, cert);
            }
        }
    }

    /**
     * A CA certificate (basicConstraints CA, keyCertSign and cRLSign) for keyPair, signed by
     * issuerKey; self-signed when issuer is subject (the root).
     */
    static X509CertificateHolder caCert(X500Name subject, KeyPair keyPair, X500Name issuer, PrivateKey issuerKey,
                                        SubjectPublicKeyInfo issuerPublicKey, Date notBefore, Date notAfter)
            throws Exception {
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, serial(), notBefore, notAfter, subject, SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()))
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
                .addExtension(Extension.subjectKeyIdentifier, false,
                        ext.createSubjectKeyIdentifier(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded())))
                .addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(issuerPublicKey));
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey));
    }

    /** An end-entity certificate with subject exactly CN=cn for the CSR's key, signed by the intermediate. */
    private X509CertificateHolder issueUserCert(String cn, SubjectPublicKeyInfo publicKey) throws Exception {
        long now = System.currentTimeMillis();
        Date notAfter = new Date(Math.min(now + TimeUnit.DAYS.toMillis(2 * 365), intermediate.getNotAfter().getTime()));
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        X500Name subject = new X500Name(new RDN[]{new RDN(BCStyle.CN, new DERUTF8String(cn))});
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(intermediate.getSubject(), serial(),
                new Date(now - TimeUnit.HOURS.toMillis(1)), notAfter, subject, publicKey)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
                .addExtension(Extension.keyUsage, true,
                        new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment))
                .addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(publicKey))
                .addExtension(Extension.authorityKeyIdentifier, false,
                        ext.createAuthorityKeyIdentifier(intermediate.getSubjectPublicKeyInfo()));
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(intermediateKey));
    }

    /** The CSR if it parses and its signature holds, else null. */
    private static PKCS10CertificationRequest parseCsr(String pem) {
        try {
            PKCS10CertificationRequest csr = (PKCS10CertificationRequest) readPem(
                    new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            boolean valid = csr.isSignatureValid(
                    new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()));
            return valid ? csr : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The CSR subject's only value when it is a single CN, else null. */
    private static String csrCommonName(PKCS10CertificationRequest csr) {
        RDN[] rdns = csr.getSubject().getRDNs();
        if (rdns.length != 1 || rdns[0].isMultiValued() || !rdns[0].getFirst().getType().equals(BCStyle.CN)) {
            return null;
        }
        return ((ASN1String) rdns[0].getFirst().getValue()).getString();
    }

    static KeyPair newRsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static BigInteger serial() {
        return new BigInteger(63, new SecureRandom()).add(BigInteger.ONE);
    }

    private static Object readPem(InputStream in) throws IOException {
        try (PEMParser parser = new PEMParser(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return parser.readObject();
        }
    }

    static String pem(Object object) throws IOException {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(object);
        }
        return out.toString();
    }

    private static String isoTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // --- HTTP ---

    private static JsonObject certData(String cn, String cnName, String crt, String createAt) {
        JsonObject data = new JsonObject();
        data.addProperty("cn", cn);
        data.addProperty("cnName", cnName);
        data.addProperty("crt", crt);
        data.addProperty("createAt", createAt);
        return data;
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        byte[] bytes = readAll(exchange.getRequestBody());
        JsonElement element = new JsonParser().parse(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private void ok(HttpExchange exchange, JsonElement data) throws IOException {
        reply(exchange, 200, 200, "success", true, data);
    }

    private void fail(HttpExchange exchange, int code, String message) throws IOException {
        reply(exchange, 400, code, message, false, null);
    }

    /** Every reply carries the app's envelope {code, message, success, data}. */
    private void reply(HttpExchange exchange, int status, int code, String message, boolean success,
                       JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.addProperty("success", success);
        envelope.add("data", data);
        byte[] bytes = gson.newBuilder().serializeNulls().create().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs on its own: CaServer PORT [DATA_DIR]; binds 127.0.0.1 and prints the port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1]
                : new File(System.getProperty("java.io.tmpdir"), "dradelix-ca-stand-in").getPath());
        int bound = new CaServer(dir).start(port);
        System.out.println(bound);
    }
}
