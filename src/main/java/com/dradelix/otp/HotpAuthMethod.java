package com.dradelix.otp;

/**
 * Counter-based codes (RFC 4226). The counter is part of the otpauth:// string, so it is saved
 * again after each {@link #generateOtp()}.
 */
public class HotpAuthMethod extends OtpAuthMethod {
    private long counter;

    HotpAuthMethod(String secret, String algorithm, int digits, long counter) {
        super(secret, algorithm, digits);
        this.counter = counter;
    }

    @Override
    public String getType() {
        return "hotp";
    }

    /**
     * The code of the current counter.
     */
    @Override
    public String getOtp() {
        return codeAt(counter);
    }

    /**
     * Advances the counter and returns its code.
     */
    @Override
    public String generateOtp() throws OtpException {
        String code = codeAt(counter + 1);
        counter++;
        return code;
    }

    @Override
    String extraParameters() {
        return "counter=" + counter;
    }
}
