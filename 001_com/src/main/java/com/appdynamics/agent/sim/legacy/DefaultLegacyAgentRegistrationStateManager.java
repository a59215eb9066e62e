/*
 * Applies each registration config to the shared registration state and the system agent. If the
 * machine instance ID has changed, it is recorded and pushed to the agent. The account key is
 * stored and read back, and when present it is pushed to the agent and registered for controller
 * requests. The first time a key is present, the agent's start is scheduled once on the system
 * scheduler.
 */
package com.appdynamics.agent.sim.legacy;

import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationConfig;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.agent.AgentAccountInfoStore;
import com.fenvetra.ee.agent.systemagent.LegacyRegistrationState;
import com.fenvetra.ee.agent.systemagent.SystemAgent;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
class DefaultLegacyAgentRegistrationStateManager implements LegacyAgentRegistrationStateManager {

    /**
     * The agent is fetched through the provider only when updateState runs, not at construction.
     */
    private final Provider<SystemAgent> systemAgent;
    private final LegacyRegistrationState registrationState;
    private final ScheduledExecutorService executorService;

    @Inject
    DefaultLegacyAgentRegistrationStateManager(Provider<SystemAgent> systemAgent,
                                               LegacyRegistrationState registrationState,
                                               @SystemScheduler ScheduledExecutorService executorService) {
        this.systemAgent = systemAgent;
        this.registrationState = registrationState;
        this.executorService = executorService;
    }

    @Override
    public void updateState(final AgentRegistrationConfig configuration) {
        Optional<String> machineInstanceId = Optional.fromNullable(configuration.getMachineInstanceEntityId());
        String accountKey = configuration.getAccountKey();
        SystemAgent agent = systemAgent.get();

        // Optionals are compared, so a null ID (absent) matches the initial absent state; two
        // configs both carrying "42" update the agent only once.
        if (!machineInstanceId.equals(registrationState.getMachineInstanceIdText())) {
            registrationState.setMachineInstanceIdText(machineInstanceId);
            log.info("Registered machine with machine ID [" + machineInstanceId + "]");
            agent.setBootstrapMachineInstanceID(machineInstanceId.orNull());
        }

        // The key is stored and then read back, so with the bound state an empty key becomes
        // absent and skips the block below.
        registrationState.setAccountKey(accountKey);
        Optional<String> accountKeyOpt = registrationState.getAccountKey();
        if (accountKeyOpt.isPresent()) {
            agent.setAccountKey(accountKeyOpt.get());


            // The raw key is passed here; at this point it is present and matches the stored
            // value.
            AControllerRequest.registerAccountKey(AgentAccountInfoStore.getInstance().getAccountName(), accountKey);
            // The registered flag limits the start to the first config with a key; later configs
            // only refresh the key.
            if (!registrationState.isRegistered()) {
                registrationState.setRegistered(true);
                // Start the System-Agent after we received a complete configuration.
                log.info("Scheduling System-Agent start...");
                // A zero delay on the scheduler thread runs start soon without blocking the config
                // callback.
                executorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        log.info("Starting machine agent...");
                        agent.start();
                    }
                }, 0, TimeUnit.SECONDS);
            }
        }
    }
}
