/*
 * Wraps a raw BootstrapConfiguration so that four secret settings (trust store password, key store
 * password, key store private key password and account access key) are handed out in clear text,
 * while every other getter forwards straight to the wrapped object. Guice builds it from the
 * @Raw-qualified configuration and an optional encryption wrapper. The constructor runs each
 * secret through toClearText once and caches the results in final fields, so decryption cost and
 * failures arise when the object is injected rather than on each read. With no wrapper present,
 * the secrets pass through unchanged.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.voltron.utils.annotations.Raw;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.ProvisionException;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapper;
import com.fenvetra.ee.util.security.credentialstore.exception.CryptoOperationFailureException;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

/**
 * A decorator that enables decryption of BootstrapConfiguration properties.
 * Contains a raw {@link BootstrapConfiguration} and attempts to decrypt the following properties if encrypted:
 *  - trust store password
 *  - key store password
 *  - key store private key password
 *  - account access key
 */
@Slf4j
@EqualsAndHashCode
class ClearTextBootstrapConfiguration implements BootstrapConfiguration {

    /**
     * Delegate is not encrypted.
     */
    @EqualsAndHashCode.Include
    private final BootstrapConfiguration delegate;

    // Optional due to the fact that this enables reading an encrypted key store or when not provided, leave as is.
    // The important thing is that the following fields CAN be encrypted, not that they need to be decrypted.
    @EqualsAndHashCode.Include
    private final Optional<KeyStoreBasedEncryptionWrapper> encryptionWrapper;

    /**
     * Clear-text secrets computed once in the constructor; the four secret getters return these
     * cached values and never call the delegate's matching getters again.
     */
    @EqualsAndHashCode.Include
    private final String clearTextTrustStorePassword;
    @EqualsAndHashCode.Include
    private final String clearTextKeyStorePassword;
    @EqualsAndHashCode.Include
    private final String clearTextKeyStorePrivateKeyPassword;
    @EqualsAndHashCode.Include
    private final String clearTextAccountAccessKey;

    /**
     * encryptionWrapper must be assigned before the four toClearText calls because toClearText
     * reads that field; moved later, it would still be null and the first call would throw a
     * NullPointerException. A decryption failure surfaces as a ProvisionException thrown from this
     * constructor, so injection fails outright instead of yielding a configuration with only some
     * secrets decrypted.
     */
    @Inject
    ClearTextBootstrapConfiguration(@Raw BootstrapConfiguration delegate,
                                    Optional<KeyStoreBasedEncryptionWrapper> encryptionWrapper) throws ProvisionException {
        this.delegate = delegate;
        this.encryptionWrapper = encryptionWrapper;
        // Each of these delegate getters is called exactly once, here; the string labels select
        // nothing and appear only in the failure message.
        this.clearTextTrustStorePassword = toClearText(delegate.getTrustStorePassword(), "controller-keystore-password");
        this.clearTextKeyStorePassword = toClearText(delegate.getKeyStorePassword(), "asymmetric-keystore-password");
        this.clearTextKeyStorePrivateKeyPassword = toClearText(delegate.getKeyStorePrivateKeyPassword(), "asymmetric-key-password");
        // For example, an account access key the wrapper cannot decrypt fails construction with
        // "Failed to decrypt property account-access-key".
        this.clearTextAccountAccessKey = toClearText(delegate.getAccountAccessKey(), "account-access-key");
    }

    /**
     * BootstrapConfiguration overridden methods.
     * Only these properties have been modified.
     */

    @Override
    public String getTrustStorePassword() {
        // Returns the value fixed at construction: decrypted if a wrapper was injected, otherwise
        // the delegate's own value.
        return this.clearTextTrustStorePassword;
    }

    @Override
    public String getKeyStorePassword() {
        return this.clearTextKeyStorePassword;
    }

    @Override
    public String getKeyStorePrivateKeyPassword() {
        return this.clearTextKeyStorePrivateKeyPassword;
    }

    @Override
    public String getAccountAccessKey() {
        return clearTextAccountAccessKey;
    }

    /**
     * Utility methods for ensuring operation of proxy class.
     */

    private String toClearText(String property, String propertyName) {
        // With no wrapper, every value, ciphertext or not, is returned exactly as the delegate
        // gave it. With a wrapper, every value goes through decryptCipherTextString, so any one of
        // the four that the wrapper cannot decrypt stops construction.
        try {
            if (!encryptionWrapper.isPresent()) return property;
            return encryptionWrapper.get().decryptCipherTextString(property);
        } catch (CryptoOperationFailureException e) {
            // The CryptoOperationFailureException is kept as the cause, and only the label, never
            // the property value, goes into the message.
            throw new ProvisionException(String.format("Failed to decrypt property %s", propertyName), e);
        }
    }

    @VisibleForTesting
    BootstrapConfiguration getDelegate() {
        // Gives tests the raw configuration, whose four secret getters still return the stored,
        // possibly encrypted, values.
        return delegate;
    }

    /**
     * All other methods from BootstrapConfiguration, passed through to the delegate.
     */
    @Override
    public String getControllerHost() {
        // From here on, each getter forwards to the delegate on every call; nothing is cached or
        // decrypted, so these values reflect whatever the delegate returns at call time.
        return delegate.getControllerHost();
    }

    @Override
    public Integer getControllerPort() {
        // The boxed Integer is passed through unchanged, so a null from the delegate reaches the
        // caller as null.
        return delegate.getControllerPort();
    }

    @Override
    public Boolean getControllerSslEnabled() {
        return delegate.getControllerSslEnabled();
    }

    @Override
    public String getTrustStorePath() {
        return delegate.getTrustStorePath();
    }

    @Override
    public String getKeyStorePath() {
        return delegate.getKeyStorePath();
    }

    @Override
    public String getAsymmetricKeyAlias() {
        return delegate.getAsymmetricKeyAlias();
    }

    @Override
    public Boolean getSslClientAuthenticationEnabled() {
        return delegate.getSslClientAuthenticationEnabled();
    }

    @Override
    public Boolean getFullSslValidationEnforced() {
        return delegate.getFullSslValidationEnforced();
    }

    @Override
    public String getSslProtocol() {
        return delegate.getSslProtocol();
    }

    @Override
    public Boolean getOrchestrationEnabled() {
        return delegate.getOrchestrationEnabled();
    }

    @Override
    public String getAccountName() {
        return delegate.getAccountName();
    }

    @Override
    public List<String> getMachineHierarchy() {
        // The delegate's list is returned as is, with no copy made here, so callers share it with
        // the delegate.
        return delegate.getMachineHierarchy();
    }

    @Override
    public String getHostId() {
        return delegate.getHostId();
    }

    @Override
    public String getMachineName() {
        return delegate.getMachineName();
    }

    @Override
    public Long getRegistrationPeriodSeconds() {
        return delegate.getRegistrationPeriodSeconds();
    }

    @Override
    public String getApplicationName() {
        return delegate.getApplicationName();
    }

    @Override
    public String getTierName() {
        return delegate.getTierName();
    }

    @Override
    public String getNodeName() {
        return delegate.getNodeName();
    }

    @Override
    public String getAgentRuntimeDir() {
        return delegate.getAgentRuntimeDir();
    }

    /**
     * Deprecated settings.
     */
    @Deprecated
    @Override
    public Boolean getAgentRegistrationForced() {
        // Although deprecated, it is still forwarded, so callers of the interface keep getting the
        // configured value.
        return delegate.getAgentRegistrationForced();
    }

    @Override
    public String getProxyHost() {
        // Proxy settings, including the password file path, are forwarded as is; unlike the four
        // secrets, none of them go through the encryption wrapper.
        return delegate.getProxyHost();
    }

    @Override
    public Integer getProxyPort() {
        return delegate.getProxyPort();
    }

    @Override
    public String getProxyUsername() {
        return delegate.getProxyUsername();
    }

    @Override
    public String getProxyPasswordFile() {
        return delegate.getProxyPasswordFile();
    }

    @Override
    public Boolean getProxyUsePreemptiveAuth() {
        return delegate.getProxyUsePreemptiveAuth();
    }

    @Override
    public Boolean getClientGzipEnabled() {
        return delegate.getClientGzipEnabled();
    }

    @Override
    public Boolean getUseEncryptedCredentials() {
        // Returned unchanged; whether this class decrypts secrets depends only on whether a
        // wrapper was injected, not on this flag.
        return delegate.getUseEncryptedCredentials();
    }

    @Override
    public String getCredentialStoreFilename() {
        // Credential store settings are forwarded untouched; this class never opens the store
        // itself.
        return delegate.getCredentialStoreFilename();
    }

    @Override
    public String getObfuscatedCredentialStorePassword() {
        return delegate.getObfuscatedCredentialStorePassword();
    }

    @Override
    public String getCredentialStoreFormat() {
        return delegate.getCredentialStoreFormat();
    }

    @Override
    public Long getRequestInitialRetryPeriod() {
        return delegate.getRequestInitialRetryPeriod();
    }

    @Override
    public Long getRequestMaxRetryPeriod() {
        return delegate.getRequestMaxRetryPeriod();
    }

    @Override
    public Integer getRequestMaxRetries() {
        return delegate.getRequestMaxRetries();
    }

    @Override
    public Integer getExtensionsSchedulerCorePoolSize() {
        return delegate.getExtensionsSchedulerCorePoolSize();
    }

    @Override
    public Long getExtensionsSchedulerShutdownTimeoutMillis() {
        return delegate.getExtensionsSchedulerShutdownTimeoutMillis();
    }

    @Override
    public String getExtensionsDirectory() {
        return delegate.getExtensionsDirectory();
    }

    @Override
    public Long getExtensionsUpdateIntervalMillis() {
        return delegate.getExtensionsUpdateIntervalMillis();
    }

    @Override
    public Long getExtensionsMaxStartTimeMillis() {
        return delegate.getExtensionsMaxStartTimeMillis();
    }

    @Override
    public Long getExtensionsMaxStopTimeMillis() {
        return delegate.getExtensionsMaxStopTimeMillis();
    }

    @Override
    public Long getMetricAggregatorCacheExpirationTimeSeconds() {
        return delegate.getMetricAggregatorCacheExpirationTimeSeconds();
    }

    @Override
    public Boolean getSimUserEnabled() {
        return delegate.getSimUserEnabled();
    }

    @Override
    public Long getSamConfigUpdateIntervalMillis() {
        return delegate.getSamConfigUpdateIntervalMillis();
    }

    @Override
    public Long getSamStateUpdateIntervalMillis() {
        return delegate.getSamStateUpdateIntervalMillis();
    }

    @Override
    public Long getMainConfigUpdateIntervalMillis() {
        return delegate.getMainConfigUpdateIntervalMillis();
    }

    @Override
    public Long getMainConfigTimeoutMillis() {
        return delegate.getMainConfigTimeoutMillis();
    }

    @Override
    public Boolean getCreateNodeIfAbsent() {
        return delegate.getCreateNodeIfAbsent();
    }

    @Override
    public Boolean getSapMachine() {
        return delegate.getSapMachine();
    }

    @Override
    public Long getSamEventUpdateIntervalMillis() {
        return delegate.getSamEventUpdateIntervalMillis();
    }

    @Override
    public Boolean getCompatibilityMode() {
        return delegate.getCompatibilityMode();
    }

    @Override
    public Long getAgentConfigUpdateIntervalSeconds() {
        return delegate.getAgentConfigUpdateIntervalSeconds();
    }

    @Override
    public Boolean getAgentConfigUpdateEnabled() {
        return delegate.getAgentConfigUpdateEnabled();
    }

    @Override
    public Boolean getDockerEnabled() {
        return delegate.getDockerEnabled();
    }

    @Override
    public String getDockerEngineUrl() {
        return delegate.getDockerEngineUrl();
    }

    @Override
    public Boolean getDmmUserEnabled() {
        return delegate.getDmmUserEnabled();
    }

    @Override
    public Boolean getUseSimpleHostname() {
        return delegate.getUseSimpleHostname();
    }

    @Override
    public String getBindMountOfHostRoot() {
        return delegate.getBindMountOfHostRoot();
    }

    @Override
    public Boolean getCollectMemoryMetricsUsingFreeCommandEnabled() {
        return delegate.getCollectMemoryMetricsUsingFreeCommandEnabled();
    }

    @Override
    public Boolean getCollectMemoryMetricsUsingVmstatCommandEnabled() {
        return delegate.getCollectMemoryMetricsUsingVmstatCommandEnabled();
    }

    @Override
    public Boolean getMachineAgentWindowsAdjustCpuStealInCpuUsedPct() {
        return delegate.getMachineAgentWindowsAdjustCpuStealInCpuUsedPct();
    }

    @Override
    public Boolean getContainerdEnabled() {
        return delegate.getContainerdEnabled();
    }

    @Override
    public String getClusterName() {
        return delegate.getClusterName();
    }

    @Override
    public Boolean getRegistrationResilienceEnabled() {
        return delegate.getRegistrationResilienceEnabled();
    }

    @Override
    public Boolean getContainerOldCpuMetricKeyEnabled() {
        return delegate.getContainerOldCpuMetricKeyEnabled();
    }

    @Override
    public Boolean getProcessLevelMetricsEnabled() {
        return delegate.getProcessLevelMetricsEnabled();
    }

    @Override
    public String getDcgmExporterServiceName() {
        return delegate.getDcgmExporterServiceName();
    }

    @Override
    public String getDcgmExporterServiceNamespace() {
        return delegate.getDcgmExporterServiceNamespace();
    }

    @Override
    public Integer getDcgmExporterServicePort() {
        return delegate.getDcgmExporterServicePort();
    }

    @Override
    public String getDcgmExporterServiceHost() {
        return delegate.getDcgmExporterServiceHost();
    }

    @Override
    public Boolean getGpuEnabled() {
        // This is the last forwarding getter. Any getter added to BootstrapConfiguration needs a
        // matching override here; otherwise the class fails to compile, or, if the interface
        // supplies a default, the delegate's value is bypassed.
        return delegate.getGpuEnabled();
    }

}
