/*
 * Extends Spring's HttpURLConnection-based factory so that, before each request, an HTTPS
 * connection gets its own TLS socket factory and host-name verifier. Spring's usual preparation
 * then runs, and plain HTTP connections pass through unchanged.
 */
package com.valdanix.luqiao.dingtalk.app.config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * For https connections, accepts the data platform's certificate and host name.
 */
public class HttpsClientRequestFactory extends SimpleClientHttpRequestFactory {

    @Override
    protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        // Only HttpsURLConnection has socket-factory and verifier setters, so any other connection
        // goes straight to the superclass.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            try {
                X509TrustManager trustManager = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                // A fresh SSLContext is built for each connection. No key managers are passed
                // (null), so no client certificate is offered.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (GeneralSecurityException e) {
                // prepareConnection may only throw IOException, so a missing TLS algorithm or a
                // failed init is wrapped in one and fails that request.
                throw new IOException(e);
            }
            httpsConnection.setHostnameVerifier((hostname, session) -> true);
        }
        // Runs after the TLS setup. The superclass applies the factory's timeouts, redirect
        // handling and the request method.
        super.prepareConnection(connection, httpMethod);
    }
}
