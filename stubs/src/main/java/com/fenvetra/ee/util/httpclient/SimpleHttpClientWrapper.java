// Stand-in for the maker's HTTP client library, which cannot be had: sends the agent's requests to the controller over Apache HttpClient.
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.keystore.AsymmetricKeysStoreWrapper;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

/**
 * One client for one controller, shared by every request. Over SSL the given trust store decides
 * which certificates are trusted (the JDK's defaults when it is null), and the given client key,
 * if any, authenticates the agent. A proxy comes from the system properties
 * com.fenvetra.httpclientwrapper.proxyHost and .proxyPort, or the aliases the bootstrap
 * configuration also reads. A failed request gives a response marked with its exception; nothing
 * is thrown.
 */
public class SimpleHttpClientWrapper {

    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int SOCKET_TIMEOUT_MS = 60000;

    private final String baseUrl;
    private final CloseableHttpClient client;
    private final ILogger logger;

    public SimpleHttpClientWrapper(String host, int port, boolean sslEnabled, KeyStore trustStore,
                                   AsymmetricKeysStoreWrapper clientKeys, ILogger logger) throws GeneralSecurityException {
        this.logger = logger;
        this.baseUrl = (sslEnabled ? "https://" : "http://") + host + ":" + port;
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setMaxConnPerRoute(10)
                .setMaxConnTotal(20)
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(CONNECT_TIMEOUT_MS)
                        .setSocketTimeout(SOCKET_TIMEOUT_MS)
                        .build());
        if (sslEnabled) {
            builder.setSSLContext(createSslContext(trustStore, clientKeys));
        }
        HttpHost proxy = getProxy();
        if (proxy != null) {
            logger.info("Using proxy [" + proxy + "] for the controller at [" + baseUrl + "]");
            builder.setProxy(proxy);
        }
        this.client = builder.build();
    }

    public HttpExecutionResponse execute(HttpExecutionRequest request) {
        String url = request.getUrl().startsWith("http://") || request.getUrl().startsWith("https://")
                ? request.getUrl() : baseUrl + request.getUrl();
        HttpRequestBase httpRequest = createRequest(request.getOperation(), url);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            httpRequest.addHeader(header.getKey(), header.getValue());
        }
        if (request.getBody() != null && httpRequest instanceof HttpEntityEnclosingRequestBase) {
            ContentType contentType = request.getContentType() == null
                    ? ContentType.APPLICATION_OCTET_STREAM : ContentType.parse(request.getContentType());
            ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(new ByteArrayEntity(request.getBody(), contentType));
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Sending " + request.getOperation() + " " + url);
        }
        try (CloseableHttpResponse response = client.execute(httpRequest)) {
            HttpEntity entity = response.getEntity();
            String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            return new HttpExecutionResponse(response.getStatusLine().getStatusCode(), body);
        } catch (IOException | RuntimeException e) {
            logger.debug("Request " + request.getOperation() + " " + url + " failed", e);
            return new HttpExecutionResponse(e);
        }
    }

    private static HttpRequestBase createRequest(HttpOperation operation, String url) {
        switch (operation) {
            case POST:
                return new HttpPost(url);
            case PUT:
                return new HttpPut(url);
            case DELETE:
                return new HttpDelete(url);
            case GET:
            default:
                return new HttpGet(url);
        }
    }

    private static SSLContext createSslContext(KeyStore trustStore, AsymmetricKeysStoreWrapper clientKeys) throws GeneralSecurityException {
        SSLContextBuilder ssl = new SSLContextBuilder();
        ssl.loadTrustMaterial(trustStore, null);
        if (clientKeys != null) {
            final String alias = clientKeys.getKeyAlias();
            String keyPassword = clientKeys.getKeyPassword();
            ssl.loadKeyMaterial(clientKeys.getKeyStore(), keyPassword == null ? null : keyPassword.toCharArray(),
                    (aliases, socket) -> alias);
        }
        return ssl.build();
    }

    private static HttpHost getProxy() {
        String host = getProperty("com.fenvetra.httpclientwrapper.proxyHost", "appdynamics.http.proxyHost");
        if (host == null || host.trim().isEmpty()) {
            return null;
        }
        String port = getProperty("com.fenvetra.httpclientwrapper.proxyPort", "appdynamics.http.proxyPort");
        if (port == null) {
            throw new IllegalStateException("Proxy host [" + host + "] is set but its port is missing");
        }
        return new HttpHost(host.trim(), Integer.parseInt(port.trim()));
    }

    private static String getProperty(String name, String alias) {
        String value = System.getProperty(name);
        return value != null ? value : System.getProperty(alias);
    }
}
