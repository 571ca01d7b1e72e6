/*
 * Turns one certificate into TLS trust material. The constructors that take a type and bytes or a
 * stream parse the certificate with CertificateFactory and hand it to the Certificate constructor.
 * That constructor builds a keystore holding only that certificate, derives trust managers from
 * it, and creates a TLS socket factory from them. All of this work happens once, at construction.
 * The getters then return the stored results and never rebuild them.
 */
package com.didichuxing.foundation.net;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public abstract class CertificateTransporter implements SslConfig {

    /**
     * A fresh CertificateFactory is made on each call. The type must be a name the platform knows,
     * such as "X.509", or getInstance throws CertificateException.
     */
    private static Certificate parseCertificate(String type, InputStream is) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance(type);
        return cf.generateCertificate(is);
    }

    private static Certificate parseCertificate(String type, byte[] bytes) throws CertificateException {
        return parseCertificate(type, new ByteArrayInputStream(bytes));
    }

    /**
     * Parsing happens inside the this(...) call, so a malformed certificate fails before any
     * keystore is created.
     */
    protected CertificateTransporter(String certificateType, byte[] certificateBytes) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
        this(parseCertificate(certificateType, certificateBytes));
    }

    protected CertificateTransporter(String certificateType, InputStream certificateInput)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            IOException {
        this(parseCertificate(certificateType, certificateInput));
    }

    protected CertificateTransporter(Certificate certificate) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException, KeyManagementException {
        KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream and null password gives an empty keystore. The keystore must
        // be loaded before setCertificateEntry, which throws KeyStoreException on an unloaded
        // store.
        ts.load(null, null);
        // The store holds only this entry, under the alias "ca". The resulting trust managers
        // therefore accept only chains anchored at this one certificate.
        ts.setCertificateEntry("ca", certificate);

        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        this.trustManagers = tmf.getTrustManagers();

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom lets the
        // context use its default source.
        sslContext.init(null, this.trustManagers, null);
        this.socketFactory = sslContext.getSocketFactory();
    }

    @Override
    public SocketFactory getSocketFactory() {
        // The plain, non-TLS socket factory is returned here. TLS connections use
        // getSslSocketFactory instead.
        return SocketFactory.getDefault();
    }

    @Override
    public SSLSocketFactory getSslSocketFactory() {
        return socketFactory;
    }

    @Override
    public TrustManager getTrustManager() {
        // Only the first trust manager is exposed. The method returns null when the factory
        // produced none.
        return trustManagers != null && trustManagers.length > 0 ? trustManagers[0] : null;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        // No hostname verifier is supplied here, so the choice is left to the caller.
        return null;
    }

    private final TrustManager[] trustManagers;
    private final SSLSocketFactory socketFactory;
}
