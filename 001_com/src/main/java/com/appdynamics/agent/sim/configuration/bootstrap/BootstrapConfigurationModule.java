/*
 * Private Guice module that finds the agent's home and config directories and binds the bootstrap
 * configuration and host identity values. The Raw BootstrapConfiguration comes from a provider,
 * and the plain one is ClearTextBootstrapConfiguration; both are singletons. Only the listed keys
 * are exposed, so the providers and the default config path stay private. The home dir is the
 * singularity.install.dir system property if set, otherwise the agent jar's directory.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.sim.agent.extensions.api.HostId;
import com.appdynamics.sim.agent.extensions.api.Hostname;
import com.appdynamics.voltron.utils.annotations.Raw;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.validation.Validation;
import javax.validation.Validator;

public class BootstrapConfigurationModule extends PrivateModule {

    static final String DEFAULT_XML_CONFIG = "controller-info.xml";

    static final String NAME_DEFAULT_XML_CONFIG = "defaultXmlConfigFile";
    static final String NAME_GLOBAL_XML_CONFIG = "defaultGlobalXmlConfigFile";


    private static final Key<String> AGENT_HOME_DIR_KEY = Key.get(String.class, AgentHomeDir.class);
    private static final Key<String> AGENT_CONFIG_DIR_KEY = Key.get(String.class, AgentConfigDir.class);
    private static final Key<String> AGENT_HOST_NAME_KEY = Key.get(String.class, Hostname.class);
    private static final Key<String> AGENT_HOST_ID_KEY = Key.get(String.class, HostId.class);
    private static final Key<String> AGENT_MACHINE_NAME_KEY = Key.get(String.class, MachineName.class);
    private static final Key<List<String>> AGENT_MACHINE_HIERARCHY_KEY = Key.get(new TypeLiteral<List<String>>() {
    }, MachineHierarchy.class);

    @Override
    protected void configure() {
        // The default config path is home/conf/controller-info.xml, for example
        // /opt/ma/conf/controller-info.xml when the home dir is /opt/ma.
        bindConstant().annotatedWith(Names.named(NAME_DEFAULT_XML_CONFIG)).to(getAgentConfigDir() + File.separatorChar + DEFAULT_XML_CONFIG);
        String globalConfigPath = getGlobalConfigDir();
        if (globalConfigPath != null) {
        	bindConstant().annotatedWith(Names.named(NAME_GLOBAL_XML_CONFIG)).to(globalConfigPath + File.separatorChar + DEFAULT_XML_CONFIG);
        } else {
        	// When no global directory exists, the named key is still bound, to an empty string,
        	// so injecting it never fails.
        	bindConstant().annotatedWith(Names.named(NAME_GLOBAL_XML_CONFIG)).to("");
        }

        bind(XmlMapper.class).toProvider(XmlMapperProvider.class).in(Scopes.SINGLETON);
        // The same type is bound twice: the Raw-annotated instance comes from
        // BootstrapConfigurationProvider, and the plain one from ClearTextBootstrapConfiguration,
        // so consumers choose one by annotation.
        bind(BootstrapConfiguration.class).annotatedWith(Raw.class).toProvider(BootstrapConfigurationProvider.class).in(Scopes.SINGLETON);
        bind(BootstrapConfiguration.class).to(ClearTextBootstrapConfiguration.class).in(Scopes.SINGLETON);

        // Directory values are computed once, while the module is configured, so a bad system
        // property makes module setup throw IllegalStateException.
        bind(AGENT_HOME_DIR_KEY).toInstance(getAgentHomeDir());
        bind(AGENT_CONFIG_DIR_KEY).toInstance(getAgentConfigDir());
        bind(AGENT_HOST_NAME_KEY).toProvider(HostnameProvider.class).in(Scopes.SINGLETON);
        bind(AGENT_HOST_ID_KEY).toProvider(HostIdProvider.class).in(Scopes.SINGLETON);
        bind(AGENT_MACHINE_NAME_KEY).toProvider(MachineNameProvider.class).in(Scopes.SINGLETON);
        bind(AGENT_MACHINE_HIERARCHY_KEY).toProvider(MachineHierarchyProvider.class).in(Scopes.SINGLETON);

        expose(BootstrapConfiguration.class);
        expose(BootstrapConfiguration.class).annotatedWith(Raw.class);
        expose(AGENT_HOME_DIR_KEY);
        expose(AGENT_CONFIG_DIR_KEY);
        expose(AGENT_HOST_NAME_KEY);
        expose(AGENT_HOST_ID_KEY);
        expose(AGENT_MACHINE_NAME_KEY);
        expose(AGENT_MACHINE_HIERARCHY_KEY);
        expose(XmlMapper.class);
        // Only the global path is exposed; the default config path stays visible inside this
        // module alone.
        expose(String.class).annotatedWith(Names.named(NAME_GLOBAL_XML_CONFIG));

    }

    @Provides
    @Singleton
    Validator provideValidator() {
        // This validator is built once, and since it is not exposed, only bindings inside this
        // private module can inject it.
        return Validation.buildDefaultValidatorFactory().getValidator();
    }

    public static String getAgentHomeDir() {
        String sysPropHomeDir = System.getProperty("singularity.install.dir");
        // An unset or empty property falls back to the jar's directory, while a set property must
        // name an existing directory.
        if (sysPropHomeDir == null || sysPropHomeDir.isEmpty()) {
            return getAgentJarDir();
        } else if (!new File(sysPropHomeDir).isDirectory()) {
            throw new IllegalStateException("The agent home dir specified via system property '" + sysPropHomeDir + "' does not exist or is not a directory. Please delete the file if it is a file and/or create the directory if it does not exist.");
        } else {
            return sysPropHomeDir;
        }
    }

    private static String getAgentJarDir() {
        // The code source location of DefaultBootstrapConfiguration gives the home dir as its
        // parent, for example /opt/ma/agent.jar gives /opt/ma.
        URL agentJarFileLocation = DefaultBootstrapConfiguration.class.getProtectionDomain().getCodeSource().getLocation();
        File jar;
        try {
            jar = new File(agentJarFileLocation.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Should not happen because the URL should be correct", e);
        }
        return jar.getParentFile().getAbsolutePath();
    }

    public static String getAgentConfigDir() {
        return getAgentHomeDir() + File.separatorChar + "conf";
    }
    
    private static String getGlobalConfigDir() {
    	File machineAgentHomeDir = new File(getAgentHomeDir());
    	// Two levels up from the home dir: home /a/b/ma has grandparent /a and global conf
    	// /a/conf. Null is returned when either parent is missing, for example for a home of /x.
    	File agentHomeDir = machineAgentHomeDir.getParentFile();
    	if(agentHomeDir != null) {
    		File globalHomeDir = agentHomeDir.getParentFile();
    		if (globalHomeDir != null) {
    			File globalConfDirectory = new File(globalHomeDir, "conf");
    			return globalConfDirectory.getAbsolutePath();
    		}
    	} 
    	return null;
    }
}
