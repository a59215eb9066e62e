/*
 * Wires the bootstrap configuration into a private Guice module. It binds the path of
 * controller-info.xml under the agent config directory, the home and config directory strings, and
 * a Validator, and binds BootstrapConfiguration to its provider as a singleton. Only the
 * configuration and the two directory strings are exposed, so the default XML path and the
 * Validator stay visible only inside this module. The home directory comes from the
 * Agent-Install-Dir system property, or else from the directory holding the agent jar; the config
 * directory is that home plus "conf".
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.voltron.utils.overrides.OverriderModule;
import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import javax.validation.Validation;
import javax.validation.Validator;

public class BootstrapConfigurationModule extends PrivateModule {

    static final String NAME_DEFAULT_XML_CONFIG = "defaultXmlConfigFile";

    static final String DEFAULT_XML_CONFIG = "controller-info.xml";

    @Override
    protected void configure() {
        install(new OverriderModule());
        // The literal matches NAME_DEFAULT_XML_CONFIG, which the provider injects; with home
        // /opt/agent on Unix the bound value is /opt/agent/conf/controller-info.xml.
        bindConstant().annotatedWith(Names.named("defaultXmlConfigFile")).to(getAgentConfigDir() + File.separatorChar + DEFAULT_XML_CONFIG);

        bindConstant().annotatedWith(AgentHomeDir.class).to(getAgentHomeDir());
        bindConstant().annotatedWith(AgentConfigDir.class).to(getAgentConfigDir());

        // Singleton scope means the file is read, overridden and validated once per injector, not
        // on every injection.
        bind(BootstrapConfiguration.class).toProvider(BootstrapConfigurationProvider.class).in(Scopes.SINGLETON);

        expose(BootstrapConfiguration.class);
        expose(Key.get(String.class, AgentHomeDir.class));
        expose(Key.get(String.class, AgentConfigDir.class));
    }

    @Provides
    @Singleton
    Validator provideValidator() {
        return Validation.buildDefaultValidatorFactory().getValidator();
    }

    /**
     * Each call reads the system property again; an empty value counts as unset, while a value
     * naming a missing path or a plain file aborts module configuration with a RuntimeException.
     */
    static String getAgentHomeDir() {
        final String sysPropHomeDir = System.getProperty("Agent-Install-Dir");
        if (sysPropHomeDir == null || sysPropHomeDir.isEmpty()) {
            return getAgentJarDir();
        }
        if (!new File(sysPropHomeDir).isDirectory()) {
            throw new RuntimeException("The agent home dir specified via system " +
                    "property '" + sysPropHomeDir + "'" +
                    " does not exist or is not a directory. " +
                    "Please delete the file if it is a file and/or create the directory " +
                    "if it does not exist.");
        }
        return sysPropHomeDir;
    }

    private static String getAgentJarDir() {
        // Location of the code source that loaded DefaultBootstrapConfiguration; its parent
        // directory becomes the home directory.
        final URL agentJarFileLocation = DefaultBootstrapConfiguration.class.getProtectionDomain().getCodeSource().getLocation();
        try {
            File jar = new File(agentJarFileLocation.toURI());
            return jar.getParentFile().getAbsolutePath();
        } catch (URISyntaxException e) {
            throw new RuntimeException("Should not happen because the URL should be correct", e);
        }
    }

    private static String getAgentConfigDir() {
        return getAgentHomeDir() + File.separatorChar + "conf";
    }

}
