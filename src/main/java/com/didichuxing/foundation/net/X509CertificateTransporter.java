/*
 * Fixes the certificate type of CertificateTransporter to "X.509". Callers pass only the
 * certificate, as bytes or as a stream.
 */
package com.didichuxing.foundation.net;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class X509CertificateTransporter extends CertificateTransporter {

    public X509CertificateTransporter(byte[] certificateBytes)
            throws CertificateException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, IOException {
        // "X.509" is the factory type used to parse the bytes. Data in any other format fails with
        // CertificateException.
        super("X.509", certificateBytes);
    }

    public X509CertificateTransporter(InputStream certificateInput)
            throws CertificateException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, IOException {
        // The stream is read by CertificateFactory during construction. The caller still owns it
        // and must close it.
        super("X.509", certificateInput);
    }
}
