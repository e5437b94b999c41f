package com.dradelix.otp;

/**
 * Time-based codes (RFC 6238): the counter is the number of whole periods since the epoch.
 */
public class TotpAuthMethod extends OtpAuthMethod {
    private final int period;

    TotpAuthMethod(String secret, String algorithm, int digits, int period) {
        super(secret, algorithm, digits);
        this.period = period;
    }

    @Override
    public String getType() {
        return "totp";
    }

    /**
     * Period length in seconds.
     */
    public int getPeriod() {
        return period;
    }

    /**
     * Milliseconds until the current code expires.
     */
    public long getRemainingMillis() {
        long periodMillis = period * 1000L;
        return periodMillis - System.currentTimeMillis() % periodMillis;
    }

    @Override
    public String getOtp() {
        return getOtp(System.currentTimeMillis());
    }

    /**
     * The code valid at the given time.
     */
    public String getOtp(long timeMillis) {
        return codeAt(timeMillis / 1000L / period);
    }

    @Override
    public String generateOtp() throws OtpException {
        return getOtp();
    }

    @Override
    String extraParameters() {
        return "period=" + period;
    }
}
