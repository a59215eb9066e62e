// Stand-in for the maker's agent resolver library, which cannot be had: where the controller is and how to reach it.
package com.fenvetra.ee.agent.resolver;

import java.util.Map;

/**
 * Built from the values of controller-info.xml (see {@link ControllerInfoReader}).
 */
public class ControllerInfo {

    /** The account of a controller that serves one account only. */
    public static final String SINGLE_TENANT_ACCOUNT_NAME = "customer1";

    private final String controllerHostName;
    private final int controllerPort;
    private final boolean sslEnabled;
    private final String accountName;
    private final String keystorePassword;
    private final String resolvedKeystoreFileName;
    private final boolean sslClientAuthEnabled;
    private final String asymmetricKeysStoreFilename;
    private final String asymmetricKeysStorePassword;
    private final String asymmetricKeyPassword;
    private final String asymmetricKeyAlias;

    ControllerInfo(Map<String, String> values) {
        this.controllerHostName = values.get(ControllerInfoReader.CONTROLLER_HOST);
        this.controllerPort = Integer.parseInt(values.get(ControllerInfoReader.CONTROLLER_PORT));
        this.sslEnabled = Boolean.parseBoolean(values.get(ControllerInfoReader.CONTROLLER_SSL_ENABLED));
        this.accountName = values.get(ControllerInfoReader.ACCOUNT_NAME);
        this.keystorePassword = values.get(ControllerInfoReader.KEYSTORE_PASSWORD);
        this.resolvedKeystoreFileName = values.get(ControllerInfoReader.KEYSTORE_FILENAME);
        this.sslClientAuthEnabled = Boolean.parseBoolean(values.get(ControllerInfoReader.USE_SSL_CLIENT_AUTH));
        this.asymmetricKeysStoreFilename = values.get(ControllerInfoReader.ASYMMETRIC_KEYSTORE_FILENAME);
        this.asymmetricKeysStorePassword = values.get(ControllerInfoReader.ASYMMETRIC_KEYSTORE_PASSWORD);
        this.asymmetricKeyPassword = values.get(ControllerInfoReader.ASYMMETRIC_KEY_PASSWORD);
        this.asymmetricKeyAlias = values.get(ControllerInfoReader.ASYMMETRIC_KEY_ALIAS);
    }

    public String getControllerHostName() {
        return controllerHostName;
    }

    public int getControllerPort() {
        return controllerPort;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    /**
     * The keystore file name inside the conf directory, or null when none is named.
     */
    public String getResolvedKeystoreFileName() {
        return resolvedKeystoreFileName;
    }

    /**
     * True for a controller that serves many accounts: one whose account is named and is not the
     * single-tenant default.
     */
    public boolean isSaaS() {
        return accountName != null && !SINGLE_TENANT_ACCOUNT_NAME.equals(accountName);
    }

    public boolean isSslClientAuthEnabled() {
        return sslClientAuthEnabled;
    }

    public String getAsymmetricKeysStoreFilename() {
        return asymmetricKeysStoreFilename;
    }

    public String getAsymmetricKeysStorePassword() {
        return asymmetricKeysStorePassword;
    }

    public String getAsymmetricKeyPassword() {
        return asymmetricKeyPassword;
    }

    public String getAsymmetricKeyAlias() {
        return asymmetricKeyAlias;
    }

    @Override
    public String toString() {
        return "ControllerInfo[" + (sslEnabled ? "https://" : "http://") + controllerHostName + ":" + controllerPort + "]";
    }
}
