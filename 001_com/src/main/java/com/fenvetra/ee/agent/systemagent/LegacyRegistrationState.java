package com.fenvetra.ee.agent.systemagent;

import com.google.common.base.Optional;

/**
 * The registration state shared between the registration config and the legacy agent.
 */
public interface LegacyRegistrationState {

    boolean isRegistered();

    void setRegistered(boolean registered);

    Optional<String> getAccountKey();

    void setAccountKey(String accountKey);

    Optional<String> getMachineInstanceIdText();

    void setMachineInstanceIdText(Optional<String> machineInstanceIdText);

    Optional<Long> getMachineInstanceId();
}
