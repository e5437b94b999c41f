package com.dradelix.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AuthInfoTest {
    /** Base32 of the RFC 6238 SHA1 seed "12345678901234567890". */
    private static final String SHA1_SEED = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /** Base32 of the RFC 6238 SHA512 seed, "1234567890" repeated to 64 bytes. */
    private static final String SHA512_SEED = SHA1_SEED + SHA1_SEED + SHA1_SEED + "GEZDGNA";

    @Test
    public void totpMatchesRfc6238Vector() {
        AuthInfo info = AuthInfo.parse("otpauth://totp/Test?secret=" + SHA1_SEED + "&digits=8");
        TotpAuthMethod totp = (TotpAuthMethod) info.getOtpInfo();
        assertEquals("totp", totp.getType());
        assertEquals(30, totp.getPeriod());
        assertEquals("94287082", totp.getOtp(59_000L));
        assertEquals("07081804", totp.getOtp(1_111_111_109_000L));
    }

    @Test
    public void hotpCounterAdvancesAndIsSaved() {
        AuthInfo info = AuthInfo.parse("otpauth://hotp/Test?secret=" + SHA1_SEED);
        OtpAuthMethod hotp = info.getOtpInfo();
        assertEquals("755224", hotp.getOtp());
        assertEquals("287082", hotp.generateOtp());
        assertEquals("287082", hotp.getOtp());
        // The advanced counter goes into the string that is stored in the entry.
        assertEquals("359152", AuthInfo.parse(info.toOtpString()).getOtpInfo().generateOtp());
    }

    @Test
    public void parseReadsEveryPartAndWritesThemBack() {
        String uri = "otpauth://TOTP/ACME%20Co:john@example.com?secret=" + SHA512_SEED.toLowerCase()
                + "&issuer=ACME%20Co&algorithm=SHA512&digits=8&period=60";
        AuthInfo info = AuthInfo.parse(uri);
        TotpAuthMethod totp = (TotpAuthMethod) info.getOtpInfo();
        assertEquals(60, totp.getPeriod());
        // Counter 1 at a 60 s period: the RFC 6238 SHA512 vector for T=59 at 30 s.
        assertEquals("90693936", totp.getOtp(119_000L));
        assertEquals(SHA512_SEED, totp.getSecret());

        String written = info.toOtpString();
        assertTrue(written, written.startsWith("otpauth://totp/ACME%20Co%3Ajohn%40example.com?"));
        assertTrue(written, written.contains("issuer=ACME%20Co"));
        TotpAuthMethod again = (TotpAuthMethod) AuthInfo.parse(written).getOtpInfo();
        assertEquals(60, again.getPeriod());
        assertEquals("90693936", again.getOtp(119_000L));
    }

    @Test
    public void malformedStringsAreRefused() {
        String[] bad = {
                null,
                "http://totp/Test?secret=" + SHA1_SEED,
                "otpauth://totp?secret=" + SHA1_SEED,
                "otpauth://totp/Test",
                "otpauth://totp/Test?secret=18901890",
                "otpauth://motp/Test?secret=" + SHA1_SEED,
                "otpauth://totp/Test?secret=" + SHA1_SEED + "&digits=x",
                "otpauth://totp/Test?secret=" + SHA1_SEED + "&digits=12",
                "otpauth://totp/Test?secret=" + SHA1_SEED + "&period=0",
                "otpauth://totp/Test?secret=" + SHA1_SEED + "&algorithm=MD5",
                "otpauth://hotp/Test?secret=" + SHA1_SEED + "&counter=-1",
        };
        for (String s : bad) {
            try {
                AuthInfo.parse(s);
                fail("accepted " + s);
            } catch (OtpParseException expected) {
            }
        }
    }

    @Test
    public void createTakesATypedSecretOrRefusesIt() {
        AuthInfo info = AuthInfo.create("gezd gnbv gy3t qojq gezd gnbv gy3t qojq");
        assertEquals("287082", ((TotpAuthMethod) info.getOtpInfo()).getOtp(59_000L));
        assertEquals("287082", ((TotpAuthMethod) AuthInfo.parse(info.toOtpString()).getOtpInfo()).getOtp(59_000L));
        assertNull(AuthInfo.create("123456"));
    }
}
