package com.dradelix.otp;

import com.dradelix.codec.Base32;
import com.dradelix.codec.Base32DecodingException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The code generator of an otpauth:// entry: a Base32 secret, an HMAC algorithm and a number of
 * digits. Codes follow RFC 4226 (HOTP); {@link TotpAuthMethod} takes the counter from the time.
 */
public abstract class OtpAuthMethod {
    private String secret;
    private final String algorithm;
    private final int digits;

    OtpAuthMethod(String secret, String algorithm, int digits) {
        setSecret(secret);
        this.algorithm = algorithm;
        this.digits = digits;
    }

    /**
     * "totp" or "hotp", as written in the otpauth:// string.
     */
    public abstract String getType();

    /**
     * The code to show now.
     */
    public abstract String getOtp();

    /**
     * Makes the next code: HOTP advances its counter, TOTP gives the code of the current period.
     */
    public abstract String generateOtp() throws OtpException;

    /**
     * The Base32 secret, upper case, without spaces or padding.
     */
    public String getSecret() {
        return secret;
    }

    /**
     * Takes a Base32 secret as users type it: spaces, lower case and '=' padding are accepted.
     */
    public void setSecret(String secret) {
        this.secret = normalizeSecret(secret);
    }

    /**
     * The otpauth:// query parameters of this generator.
     */
    String parameters() {
        return "secret=" + secret + "&algorithm=" + algorithm + "&digits=" + digits + "&" + extraParameters();
    }

    /** The type's own parameter: period or counter. */
    abstract String extraParameters();

    static String normalizeSecret(String secret) {
        return secret == null ? "" : secret.replaceAll("[\\s=]", "").toUpperCase(Locale.ROOT);
    }

    static boolean isValidSecret(String secret) {
        String s = normalizeSecret(secret);
        if (s.isEmpty()) {
            return false;
        }
        try {
            return Base32.decode(s.toCharArray()).length > 0;
        } catch (Base32DecodingException e) {
            return false;
        }
    }

    /**
     * RFC 4226 section 5.3: HMAC of the 8-byte counter, dynamic truncation, modulo 10^digits.
     */
    String codeAt(long counter) {
        try {
            byte[] key = Base32.decode(secret.toCharArray());
            String macName = "Hmac" + algorithm;
            Mac mac = Mac.getInstance(macName);
            mac.init(new SecretKeySpec(key, macName));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24)
                    | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8)
                    | (hash[offset + 3] & 0xff);
            int code = binary % (int) Math.pow(10, digits);
            return String.format(Locale.ROOT, "%0" + digits + "d", code);
        } catch (Base32DecodingException | GeneralSecurityException | IllegalArgumentException e) {
            throw new OtpException("cannot compute code", e);
        }
    }
}
