/*
 * Builds an X509CertificateTransporter from certificate A's PEM bytes, then checks that its trust
 * manager accepts a one-element chain of A and throws CertificateException for a chain of the
 * different certificate B.
 */
package com.didichuxing.foundation.net;

import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** The TLS config trusts exactly the certificate it is given. */
public class X509CertificateTransporterTest {

    /**
     * Certificate A: the only certificate the transporter is given.
     */
    private static final String A = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIIBOjCB4aADAgECAggT9LjTUAMz7DAKBggqhkjOPQQDAjARMQ8wDQYDVQQDEwZh\n"
            + "LnRlc3QwIBcNMDAwMTAxMTcyMjA3WhgPMjE2NDA0MTAxNzIyMDdaMBExDzANBgNV\n"
            + "BAMTBmEudGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABEEz6fpvBMvIvAJC\n"
            + "5wi+D89J9br5kOTLjj3EbHvfJqGO9hVFV4vaVr1ZiF5nOT9MAui8G12Jn0kXXqVm\n"
            + "I6dhiPijITAfMB0GA1UdDgQWBBSuocOaih79+vx1HI6hle2+VQy5+TAKBggqhkjO\n"
            + "PQQDAgNIADBFAiB7AtXB2D8hzIvfvpocy0C5kHCcRXw5CLZhDr3C49hNqQIhAMqq\n"
            + "V3fB0zAUlhSLg31VMKZmmPnddjGkDduaUPa7ZCu0\n"
            + "-----END CERTIFICATE-----\n"
            ;

    /**
     * Certificate B: a second certificate, distinct from A, used only as the one that must be
     * rejected.
     */
    private static final String B = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIIBOjCB4aADAgECAgheasPeN6bdyzAKBggqhkjOPQQDAjARMQ8wDQYDVQQDEwZi\n"
            + "LnRlc3QwIBcNMDAwMTAxMTcyMjEzWhgPMjE2NDA0MTAxNzIyMTNaMBExDzANBgNV\n"
            + "BAMTBmIudGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABD84g7SzAVkCFowX\n"
            + "/1izMU0RSQ664TpJYi7NPNYEM9tGeRYIsIBmVWoqAuWrUn8OX2FMMOPyfBgxkf5Y\n"
            + "CXT3Cf+jITAfMB0GA1UdDgQWBBTBZq6BOE+zi8TCB6vLiFQyEr9N4jAKBggqhkjO\n"
            + "PQQDAgNIADBFAiAUdu2D4UVTbVczPIj1G1sU9TnXek+/5vSOTcomBL9PdQIhAJgE\n"
            + "zN770ZfUl5X/zBfN9Jdq+ZNP18hwnLl2/Y7FXUSU\n"
            + "-----END CERTIFICATE-----\n"
            ;

    /**
     * Parses with the JDK's X.509 CertificateFactory; the PEM text is plain ASCII, and the cast is
     * needed because generateCertificate returns the general Certificate type.
     */
    private static X509Certificate parse(String pem) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void trustsItsCertificateOnly() throws Exception {
        // The transporter takes the raw PEM bytes, not a parsed certificate.
        X509TrustManager trust = (X509TrustManager) new X509CertificateTransporter(A.getBytes(StandardCharsets.US_ASCII))
                .getTrustManager();
        // Returning without an exception means A is trusted; "ECDHE_ECDSA" is only the auth type
        // argument.
        trust.checkServerTrusted(new X509Certificate[] {parse(A)}, "ECDHE_ECDSA");
        try {
            // Reaching fail means B was accepted; the expected CertificateException skips it.
            trust.checkServerTrusted(new X509Certificate[] {parse(B)}, "ECDHE_ECDSA");
            fail("trusted another certificate");
        } catch (CertificateException expected) {
        }
    }
}
