/*
 * Builds the HTTP proxy settings for the controller client from the bootstrap configuration. get
 * decides whether a proxy is used at all, and getAuthString adds a basic-scheme credential only
 * when both a user name and a password file are set. The password file is read again on each get
 * call that finds a host, so file errors show up as provisioning failures.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.rest.client.proxy.BasicSchemeAuthentication;
import com.appdynamics.voltron.rest.client.proxy.ProxyConfiguration;
import com.appdynamics.voltron.utils.StringUtil;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerProxyProvider implements Provider<ProxyConfiguration> {
    private static final Logger log = LoggerFactory.getLogger(ControllerProxyProvider.class);
    private final BasicSchemeAuthentication basicSchemeAuthentication;
    private final BootstrapConfiguration bootstrapConfiguration;

    @Inject
    public ControllerProxyProvider(BasicSchemeAuthentication basicSchemeAuthentication, BootstrapConfiguration bootstrapConfiguration) {
        this.basicSchemeAuthentication = basicSchemeAuthentication;
        this.bootstrapConfiguration = bootstrapConfiguration;
    }

    @Override
    public ProxyConfiguration get() {
        String host = bootstrapConfiguration.getProxyHost();
        // A missing host means no proxy, whatever the port or credentials say, and the port is
        // then never checked.
        if (host == null) {
            return ProxyConfiguration.NO_PROXY_CONFIG;
        }
        Integer port = bootstrapConfiguration.getProxyPort();
        // A host without a usable port is treated as a configuration error, so provisioning fails
        // here.
        if (port == null) {
            throw new IllegalStateException("Proxy support is enabled but the port is missing or invalid, port: " + port);
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        Optional<String> authString = getAuthString();
        return new ProxyConfiguration(proxy, authString);
    }

    Optional<String> getAuthString() {
        final String userName = bootstrapConfiguration.getProxyUsername();
        final String passwordFile = bootstrapConfiguration.getProxyPasswordFile();

        // A null or blank user name or file path means the proxy is used without authentication;
        // for example, user "u" with no file gives absent.
        if(StringUtil.isBlank(userName) || StringUtil.isBlank(passwordFile)) {
            return Optional.absent();
        }

        File proxyPasswordFile = new File(passwordFile);
        final String proxyPassword;
        try {
            proxyPassword = FileUtil.readFirstLine(proxyPasswordFile);
        } catch (IOException ioe) {
            throw new ProvisionException("Unable to read proxy file from path: " + passwordFile);
        }
        // When the read returns null, a warning is logged and the proxy is still used, without
        // authentication, rather than failing.
        if(proxyPassword == null) {
            log.warn("Unable to configure proxy, proxy password authentication is missing.");
            return Optional.absent();
        }

        // For example, user "u" and a file whose first line is "pw" lead to create("u", "pw");
        // BasicSchemeAuthentication decides the credential's format.
        String proxyAuthentication = basicSchemeAuthentication.create(userName, proxyPassword);
        return Optional.of(proxyAuthentication);
    }
}
