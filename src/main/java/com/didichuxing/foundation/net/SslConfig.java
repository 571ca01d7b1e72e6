/*
 * Groups the socket factories, trust manager and hostname verifier that a connection needs for
 * plain and TLS transport.
 */
package com.didichuxing.foundation.net;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public interface SslConfig {

    SocketFactory getSocketFactory();

    SSLSocketFactory getSslSocketFactory();

    TrustManager getTrustManager();

    HostnameVerifier getHostnameVerifier();
}
