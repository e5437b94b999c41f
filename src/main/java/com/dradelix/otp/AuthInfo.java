package com.dradelix.otp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One otpauth:// entry (Key Uri Format): otpauth://TYPE/LABEL?secret=..&issuer=..&algorithm=..
 * &digits=..&period=..&counter=.. with TYPE totp or hotp. Defaults: SHA1, 6 digits, 30 seconds,
 * counter 0.
 */
public class AuthInfo {
    private static final String SCHEME = "otpauth://";

    private final String label;
    private final String issuer;
    private final OtpAuthMethod otpInfo;

    private AuthInfo(String label, String issuer, OtpAuthMethod otpInfo) {
        this.label = label;
        this.issuer = issuer;
        this.otpInfo = otpInfo;
    }

    /**
     * Parses an otpauth:// string; anything malformed, including null, a missing or non-Base32
     * secret and values out of range, throws.
     */
    public static AuthInfo parse(String otpString) throws OtpParseException {
        if (otpString == null || !otpString.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            throw new OtpParseException("not an otpauth:// string");
        }
        String rest = otpString.substring(SCHEME.length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            throw new OtpParseException("no label");
        }
        String type = rest.substring(0, slash).toLowerCase(Locale.ROOT);
        int question = rest.indexOf('?', slash);
        String label = decode(question < 0 ? rest.substring(slash + 1) : rest.substring(slash + 1, question));
        Map<String, String> params = new HashMap<>();
        if (question >= 0) {
            for (String pair : rest.substring(question + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq).toLowerCase(Locale.ROOT), decode(pair.substring(eq + 1)));
                }
            }
        }

        String secret = params.get("secret");
        if (!OtpAuthMethod.isValidSecret(secret)) {
            throw new OtpParseException("missing or invalid secret");
        }
        String algorithm = params.containsKey("algorithm")
                ? params.get("algorithm").toUpperCase(Locale.ROOT) : "SHA1";
        if (!algorithm.equals("SHA1") && !algorithm.equals("SHA256") && !algorithm.equals("SHA512")) {
            throw new OtpParseException("unknown algorithm " + algorithm);
        }
        int digits = (int) number(params, "digits", 6);
        if (digits < 6 || digits > 8) {
            throw new OtpParseException("digits out of range: " + digits);
        }

        OtpAuthMethod method;
        if (type.equals("totp")) {
            int period = (int) number(params, "period", 30);
            if (period <= 0) {
                throw new OtpParseException("period out of range: " + period);
            }
            method = new TotpAuthMethod(secret, algorithm, digits, period);
        } else if (type.equals("hotp")) {
            long counter = number(params, "counter", 0);
            if (counter < 0) {
                throw new OtpParseException("counter out of range: " + counter);
            }
            method = new HotpAuthMethod(secret, algorithm, digits, counter);
        } else {
            throw new OtpParseException("unknown type " + type);
        }
        String issuer = params.get("issuer");
        return new AuthInfo(label, issuer == null ? "" : issuer, method);
    }

    /**
     * A TOTP entry with the default settings and no label, from a typed Base32 secret; null when
     * the secret is not Base32.
     */
    public static AuthInfo create(String secret) {
        if (!OtpAuthMethod.isValidSecret(secret)) {
            return null;
        }
        return new AuthInfo("", "", new TotpAuthMethod(secret, "SHA1", 6, 30));
    }

    public OtpAuthMethod getOtpInfo() {
        return otpInfo;
    }

    /**
     * The otpauth:// string of this entry, with the current secret and counter.
     */
    public String toOtpString() {
        String s = SCHEME + otpInfo.getType() + "/" + encode(label) + "?" + otpInfo.parameters();
        return issuer.isEmpty() ? s : s + "&issuer=" + encode(issuer);
    }

    private static long number(Map<String, String> params, String name, long defaultValue)
            throws OtpParseException {
        String value = params.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new OtpParseException(name + " is not a number: " + value);
        }
    }

    private static String decode(String s) throws OtpParseException {
        try {
            // '+' is a literal plus in a URI path, so it is kept from URLDecoder.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new OtpParseException("bad escape in " + s);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
