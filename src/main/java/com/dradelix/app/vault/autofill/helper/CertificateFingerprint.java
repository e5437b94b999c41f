/*
 * Turns an installed package's signing certificate into an uppercase, colon-separated hex SHA-256
 * fingerprint. getSignatureSha256 rejects any package whose signatures array does not hold exactly
 * one entry. It parses that entry as an X.509 certificate, hashes its encoding and hands the
 * digest to toHex for formatting.
 */
package com.dradelix.app.vault.autofill.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CertificateFingerprint {

    public static String getSignatureSha256(PackageInfo packageInfo, String pkg) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
                /*
                 * Check for a single signer.
                 */
        if( packageInfo.signatures.length != 1 )
            throw new SecurityException(pkg+" has "+packageInfo.signatures.length+" signatures");
        byte[] bs = packageInfo.signatures[0].toByteArray();
        try(InputStream in = new ByteArrayInputStream(bs) )
        {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(in);
            // The digest covers the certificate as re-encoded by getEncoded, not the raw signature
            // bytes; a 32-byte SHA-256 result becomes 32 hex pairs joined by 31 colons.
            MessageDigest d = MessageDigest.getInstance("SHA256");
            byte[] certBs = c.getEncoded();
            bs = d.digest(certBs);
            return toHex(bs);
        }
    }

    private static String toHex( byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length*2);
        for ( int i = 0; i < buf.length; i++ ) {
            // Integer.toHexString widens the byte to int: 10 gives "a", padded to "0a"; -1 gives
            // "ffffffff", trimmed to "ff"; both are then uppercased.
            String s = Integer.toHexString(buf[i]);
            int n = s.length();
            if ( n == 1 )
                s = "0"+s;
            if ( n > 2 )
                s = s.substring(n-2,n); // negative bytes are sign-extended; keep the low byte
            sb.append(s.toUpperCase());
            // The separator goes only between bytes, so two bytes give "0A:FF".
            if ( i < buf.length - 1 ) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
}
