/*
 * Builds the bootstrap configuration by reading the chosen XML file into a String, parsing it with
 * Jackson into a DefaultBootstrapConfiguration, and applying system-property overrides before
 * validating it. Validation must come after overriding, so values supplied through system
 * properties are checked too. A valid result is then combined with the global file, when one is
 * readable, behind a dynamic proxy. Every read, parse or validation failure surfaces as a
 * ProvisionException.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.voltron.utils.overrides.Overrider;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.google.inject.name.Named;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;

/**
 * Provides an instance of <tt>BootstrapConfiguration</tt> after reading from an XML configFile located via:
 * <ol>
 * <li>System property <tt>appdynamics.machine.agent.configFile</tt></li>
 * <li>or if that does not exist: the default controller-info.xml.</li>
 * </ol>
 * Values the file leaves unset are taken from the global controller-info.xml when that one can be read.
 *
 * Will throw a <tt>ProvisionException</tt> if the configFile is invalid for any reason.
 */
class BootstrapConfigurationProvider implements Provider<BootstrapConfiguration> {

    private final Validator validator;
    private final Overrider overrider;
    private final XmlMapper xmlMapper;
    private final String defaultXmlConfig;
    private final String defaultGlobalXmlConfig;

    /**
     * @param validator     To validate the configFile.
     * @param overrider     To override the configFile with system properties.
     * @param xmlMapper     To parse the configFile.
     * @param defaultXmlConfig The path of the configFile to use if System property not found.
     * @param defaultGlobalXmlConfig The path of the global configFile, empty if there is none.
     */
    @Inject
    BootstrapConfigurationProvider(Validator validator, Overrider overrider, XmlMapper xmlMapper,
                                   @Named(BootstrapConfigurationModule.NAME_DEFAULT_XML_CONFIG) String defaultXmlConfig,
                                   @Named(BootstrapConfigurationModule.NAME_GLOBAL_XML_CONFIG) String defaultGlobalXmlConfig) {
        this.validator = validator;
        this.overrider = overrider;
        this.xmlMapper = xmlMapper;
        this.defaultXmlConfig = defaultXmlConfig;
        this.defaultGlobalXmlConfig = defaultGlobalXmlConfig;
    }

    @Override
    public BootstrapConfiguration get() {
        final File configFile = getConfigFile();
        final String configData;
        try {
            byte[] data = Files.readAllBytes(configFile.toPath());
            // Decodes with the platform default charset, not necessarily UTF-8.
            configData = new String(data);
        } catch (IOException e) {
            throw new ProvisionException("Could not read bootstrap configuration file.", e);
        }

        try {
            BootstrapConfiguration config = parseXmlBootstrapConfig(configData);
            this.overrider.override(config);
            Set<ConstraintViolation<BootstrapConfiguration>> violations = this.validator.validate(config);
            // Any violation, even a single one, rejects the whole configuration; the message
            // carries the full raw file text followed by one line per violation.
            if (violations.size() > 0) {
                String msg = buildValidationExceptionMessage(configData, violations);
                throw new ProvisionException("Bootstrap configuration failed to validate.",
                        new ConstraintViolationException(msg, violations));
            }
            // Only the local configuration is overridden and validated; values later answered by
            // the global file go through neither step.
            return mergeWithGlobalConfig(config);
        } catch (IOException e) {
            throw new ProvisionException("Could not read configuration file " + configFile, e);
        }
    }

    /**
     * Each violation adds a line such as "    property 'controllerPort': <message> Found value
     * '0'.", indented four spaces under the header and the raw data.
     */
    private static String buildValidationExceptionMessage(String rawData, Set<ConstraintViolation<BootstrapConfiguration>> violations) {
        StringBuilder sb = new StringBuilder();
        sb.append("Error occurred while validating bootstrap configuration data:\n").append(rawData).append("\n");
        for (ConstraintViolation<?> violation : violations) {
            sb.append("    property '").append(violation.getPropertyPath()).append("': ").append(violation.getMessage()).
                    append(" Found value '").append(violation.getInvalidValue()).append("'.").append("\n");
        }
        return sb.toString();
    }

    private BootstrapConfiguration parseXmlBootstrapConfig(String configData) throws IOException {
        return xmlMapper.readValue(configData, DefaultBootstrapConfiguration.class);
    }

    private BootstrapConfiguration mergeWithGlobalConfig(BootstrapConfiguration config) {
        File globalConfigFile = new File(this.defaultGlobalXmlConfig);
        // An empty path or an unreadable file skips the merge silently and returns the local
        // configuration unchanged; a global file that exists but fails to parse still fails
        // provisioning.
        if (this.defaultGlobalXmlConfig.isEmpty() || !globalConfigFile.canRead()) {
            return config;
        }
        final BootstrapConfiguration globalConfig;
        try {
            globalConfig = parseXmlBootstrapConfig(new String(Files.readAllBytes(globalConfigFile.toPath())));
        } catch (IOException e) {
            throw new ProvisionException("Could not read configuration file " + globalConfigFile, e);
        }
        // The local configuration is asked first; the global one answers only what it leaves unset.
        BootstrapConfigurationInvocationHandler handler = new BootstrapConfigurationInvocationHandler();
        handler.add(config, globalConfig);
        // The proxy implements only BootstrapConfiguration, so after a merge the result cannot be
        // cast to DefaultBootstrapConfiguration.
        return (BootstrapConfiguration) Proxy.newProxyInstance(BootstrapConfiguration.class.getClassLoader(),
                new Class<?>[]{BootstrapConfiguration.class}, handler);
    }

    /**
     * The system property wins over the default path; canRead checks existence and permission
     * only, so a readable directory passes here and fails later in Files.readAllBytes, surfacing
     * as the "Could not read bootstrap configuration file." ProvisionException.
     */
    private File getConfigFile() {
        String configPath = System.getProperty("appdynamics.machine.agent.configFile");
        // An empty property value is treated like an unset one and falls back to the injected
        // default path.
        if (configPath == null || configPath.isEmpty()) {
            File configFile = new File(this.defaultXmlConfig);
            if(configFile.canRead()) {
                return configFile;
            }
            throw new ProvisionException("Could not find configuration file",
                    new FileNotFoundException("Could not find a bootstrap configuration file at the default location " +
                            configFile.getAbsolutePath() + ". " +
                            "Please either create the file, or specify one via the appdynamics.machine.agent.configFile system property."));
        }
        final File configFile = new File(configPath);
        if (!configFile.canRead()) {
            throw new ProvisionException("Could not read configuration file", new FileNotFoundException(
                    "The bootstrap configuration file specified via system property appdynamics.machine.agent.configFile to '" + configPath + "'" +
                            " cannot be read. Please unset the system property to use the default path or fix the path or permission."));
        }
        return configFile;
    }

}
