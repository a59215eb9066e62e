/*
 * Gathers machine, JVM, install directory and process details once, in the constructor, into an
 * immutable map that get() returns unchanged. Optional entries (process id, two environment
 * variables, the package implementation version) are added only when their source yields a
 * non-null value. Values read later, such as changed environment variables, are never picked up.
 */
package com.appdynamics.agent.sim.properties;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.agent.systemagent.SystemAgent;
import com.fenvetra.ee.agent.util.SystemInfo;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.system.SystemUtils;

import java.util.Map;

import org.apache.logging.log4j.LogManager;

public class MachineAgentInstallPropertiesProvider implements
    Provider<Map<String, String>> {

  private final ImmutableMap<String, String> agentInstallProperties;
  /**
   * Passed to the process id lookup.
   */
  private final ILogger logger = new Log4JLogger(LogManager.getLogger(this.getClass().getName()));

  @Inject
  public MachineAgentInstallPropertiesProvider(@AgentHomeDir String agentHomeDir) {

    // The builder's build() throws on a repeated key, so any new key must differ from those below.
    ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
    propertyBuilder.put("AppDynamics|Agent|Machine Info", SystemInfo.getMachineInfo());
    propertyBuilder.put("AppDynamics|Agent|JVM Info", SystemInfo.getVMInfo());
    propertyBuilder.put("AppDynamics|Agent|Install Directory", agentHomeDir);
    String pid = SystemUtils.getVMPID(logger);
    // A missing pid leaves the key out rather than storing null, which the immutable builder would
    // refuse.
    if (pid != null) {
      propertyBuilder.put("AppDynamics|Agent|Agent Pid", pid);
    }
    // Stored under the variable's own name, unlike the pipe-separated keys around it.
    String ansibleInstalledAgents = System.getenv("APPDYNAMICS_ANSIBLE_INSTALLED_AGENTS");
    if (ansibleInstalledAgents != null) {
      propertyBuilder.put("APPDYNAMICS_ANSIBLE_INSTALLED_AGENTS", ansibleInstalledAgents);
    }
    String smartAgent = System.getenv("APPD_SMART_AGENT");
    if (smartAgent != null) {
      propertyBuilder.put("AppDynamics|Agent|Smart Agent Id", smartAgent);
    }

    // getImplementationVersion returns null when the package has no version in its manifest, for
    // example when classes run outside a packaged jar, so the version key is then omitted.
    Optional<String> implVersionOpt = Optional.fromNullable(SystemAgent.class.getPackage().getImplementationVersion());
    if (implVersionOpt.isPresent()) {
      propertyBuilder.put("AppDynamics|Agent|Agent version", implVersionOpt.get());
    }

    agentInstallProperties = propertyBuilder.build();
  }

  @Override
  public Map<String, String> get() {
    // Same instance every call; it cannot be modified.
    return agentInstallProperties;
  }
}
