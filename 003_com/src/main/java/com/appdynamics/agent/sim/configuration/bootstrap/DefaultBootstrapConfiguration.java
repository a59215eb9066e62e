/*
 * Holds the agent's bootstrap settings, bound by Jackson from a "controller-info" XML element,
 * checked with bean-validation constraints, and tagged with annotations that link fields to
 * environment variables and system properties. Lombok generates the accessors and package-private
 * setters. The hand-written proxy getters fall back to other system properties while their field
 * is still null. The machine name and hierarchy are derived lazily from machinePath by parsePath
 * on first read, so machinePath must be set before either getter is called.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.voltron.utils.overrides.OverrideByEnvironmentVariable;
import com.appdynamics.voltron.utils.overrides.OverrideBySystemProperty;
import com.appdynamics.voltron.utils.overrides.OverrideIfBlank;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.hibernate.validator.constraints.NotEmpty;

@JacksonXmlRootElement(localName = "controller-info")
@Data
@Setter(AccessLevel.PACKAGE)
@Slf4j
class DefaultBootstrapConfiguration implements BootstrapConfiguration
{
    /**
     * The same value as the "60" blank-override string on registrationPeriodSeconds.
     */
    static final long DEFAULT_REGISTRATION_PERIOD_SECONDS = 60L;

    /**
     * Splits machinePath into levels: "dc1|rack2|host7" yields hierarchy [dc1, rack2] and machine
     * name host7.
     */
    private static final char HIERARCHY_SEPARATOR = '|';

    @NotEmpty(message = "The controller host must be specified in the 'controller-host' element.")
    @JacksonXmlProperty(localName = "controller-host")
    @OverrideByEnvironmentVariable("APPDYNAMICS_CONTROLLER_HOST_NAME")
    @OverrideBySystemProperty("appdynamics.controller.hostName")
    private String controllerHost;

    @Min(value = 1, message = "The controller port must be >= 1 in the 'controller-port' element.")
    @JacksonXmlProperty(localName = "controller-port")
    @OverrideByEnvironmentVariable("APPDYNAMICS_CONTROLLER_PORT")
    @OverrideBySystemProperty("appdynamics.controller.port")
    private int controllerPort;

    @JacksonXmlProperty(localName = "controller-ssl-enabled")
    @OverrideByEnvironmentVariable("APPDYNAMICS_CONTROLLER_SSL_ENABLED")
    @OverrideBySystemProperty("appdynamics.controller.ssl.enabled")
    private boolean controllerSslEnabled = false;

    /**
     * Boxed so that an absent element stays null, which is distinct from an explicit false.
     */
    @JacksonXmlProperty(localName = "force-default-certificate-validation")
    @OverrideBySystemProperty("appdynamics.force.default.ssl.certificate.validation")
    private Boolean fullSslValidationEnforced;

    @JacksonXmlProperty(localName = "ssl-protocol")
    @OverrideBySystemProperty("appdynamics.agent.ssl.protocol")
    private String sslProtocol;

    @JacksonXmlProperty(localName = "enable-orchestration")
    @OverrideBySystemProperty("appdynamics.agent.enableOrchestration")
    private boolean orchestrationEnabled = false;

    @JacksonXmlProperty(localName = "force-agent-registration")
    private boolean agentRegistrationForced = false;

    /**
     * A blank value from the XML or an override is replaced by the same default the field starts
     * with.
     */
    @JacksonXmlProperty(localName = "account-name")
    @OverrideByEnvironmentVariable("APPDYNAMICS_AGENT_ACCOUNT_NAME")
    @OverrideBySystemProperty("appdynamics.agent.accountName")
    @OverrideIfBlank("customer1")
    private String accountName = "customer1";

    @JacksonXmlProperty(localName = "account-access-key")
    @OverrideByEnvironmentVariable("APPDYNAMICS_AGENT_ACCOUNT_ACCESS_KEY")
    @OverrideBySystemProperty("appdynamics.agent.accountAccessKey")
    @NotEmpty
    private String accountAccessKey;

    @JacksonXmlProperty(localName = "machine-path")
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_HIERARCHY_PATH")
    @OverrideBySystemProperty("appdynamics.machine.agent.hierarchyPath")
    private String machinePath;

    @JacksonXmlProperty(localName = "host-id")
    @OverrideByEnvironmentVariable("APPDYNAMICS_AGENT_UNIQUE_HOST_ID")
    @OverrideBySystemProperty("appdynamics.agent.uniqueHostId")
    private String hostId;

    @JacksonXmlProperty(localName = "agent-reregistration-interval")
    @Min(value = 1, message = "The registration interval must be at least 1 second " +
                "in the 'agent-reregistration-interval' element.")
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_REGISTRATION_INTERVAL")
    @OverrideBySystemProperty("appdynamics.machine.agent.registration.interval")
    @OverrideIfBlank("60")
    private long registrationPeriodSeconds = DEFAULT_REGISTRATION_PERIOD_SECONDS;

    @JacksonXmlProperty(localName = "application-name")
    @OverrideByEnvironmentVariable("APPDYNAMICS_AGENT_APPLICATION_NAME")
    @OverrideBySystemProperty("appdynamics.agent.applicationName")
    private String applicationName;

    @JacksonXmlProperty(localName = "tier-name")
    @OverrideByEnvironmentVariable("APPDYNAMICS_AGENT_TIER_NAME")
    @OverrideBySystemProperty("appdynamics.agent.tierName")
    private String tierName;

    @JacksonXmlProperty(localName = "node-name")
    @OverrideByEnvironmentVariable("APPDYNAMICS_AGENT_NODE_NAME")
    @OverrideBySystemProperty("appdynamics.agent.nodeName")
    private String nodeName;

    @JacksonXmlProperty(localName = "controller-keystore-filename")
    private String keyStorePath;

    /**
     * Carries no XML property annotation; the getter falls back to a second system property when
     * this stays null.
     */
    @OverrideBySystemProperty("com.fenvetra.httpclientwrapper.proxyHost")
    private String proxyHost;

    @OverrideBySystemProperty("com.fenvetra.httpclientwrapper.proxyPort")
    private Integer proxyPort;

    @OverrideBySystemProperty("appdynamics.http.proxyUser")
    private String proxyUsername;

    @OverrideBySystemProperty("appdynamics.http.proxyPasswordFile")
    private String proxyPasswordFile;

    // These fields are derived from machinePath, filled in lazily by parsePath
    @JsonIgnore
    @Setter(AccessLevel.NONE)
    private volatile String machineName = "";

    /**
     * Volatile, so a list published by parsePath on one thread is visible to readers on others.
     */
    @JsonIgnore
    @Setter(AccessLevel.NONE)
    private volatile List<String> machineHierarchy = Collections.emptyList();

    /**
     * Guards parsePath so the split runs once; set only after a non-null machinePath has been
     * parsed.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private transient boolean machinePathParsed = false;

    @Override
    public List<String> getMachineHierarchy()
    {
        // Parses first, so the returned value reflects machinePath rather than the empty default.
        this.parsePath();

        return this.machineHierarchy;
    }

    @Override
    public String getMachineName()
    {
        this.parsePath();

        return this.machineName;
    }

    @Override
    public String getProxyHost()
    {
        // A missing property leaves the field null, so each later call looks it up again.
        if (this.proxyHost == null)
        {
            this.proxyHost = System.getProperty("appdynamics.http.proxyHost");
        }
        return this.proxyHost;
    }

    @Override
    public Integer getProxyPort()
    {
        if (this.proxyPort == null)
        {
            // Integer.getInteger gives null when the property is absent or not a valid integer,
            // and the field then stays null.
            this.proxyPort = Integer.getInteger("appdynamics.http.proxyPort");
        }
        return this.proxyPort;
    }

    void parsePath()
    {
        // While machinePath is null the defaults ("" and an empty list) remain and the flag stays
        // false, so a later value is still parsed. Once parsed, later changes to machinePath are
        // not reflected.
        if (!this.machinePathParsed && this.machinePath != null)
        {
            // Copied into an ArrayList because Guava's splitToList returns an unmodifiable list,
            // and the last element must be removed. Empty segments are kept: "a||b" gives ["a",
            // "", "b"].
            List<String> path = new ArrayList<>(Splitter.on(DefaultBootstrapConfiguration.HIERARCHY_SEPARATOR)
                                                        .splitToList(this.machinePath));

            // Without omitEmptyStrings, the Splitter yields at least one element for any non-null
            // input. An empty machinePath therefore gives machine name "" and an empty hierarchy.
            if (path.size() > 0)
            {
                // We have at least the machine name
                this.machineName = path.remove(path.size() - 1);
                // The wrapped list is local to this call, so callers cannot change the hierarchy
                // through the returned view.
                this.machineHierarchy = Collections.unmodifiableList(path);
            }

            this.machinePathParsed = true;
        }
    }
}
