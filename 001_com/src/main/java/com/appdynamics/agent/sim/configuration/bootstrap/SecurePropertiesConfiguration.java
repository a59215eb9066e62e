package com.appdynamics.agent.sim.configuration.bootstrap;

/**
 * Properties that may contain encrypted information. They
 * can be decrypted into {@link ClearTextBootstrapConfiguration}
 */
interface SecurePropertiesConfiguration
{
    /**
     * These are property names used in decryption error messages, not the secret values.
     */
    static final String CONTROLLER_KEYSTORE_PASSWORD = "controller-keystore-password";
    static final String CONTROLLER_KEYSTORE_PRIVATE_KEY_PASSWORD = "controller-keystore-privatekey-password";
    static final String ACCOUNT_ACCESS_KEY = "account-access-key";

    public String getKeyStorePassword();

    public String getKeyStorePrivateKeyPassword();

    public String getAccountAccessKey();
}
