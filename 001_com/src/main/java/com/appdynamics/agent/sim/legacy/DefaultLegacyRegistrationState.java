/*
 * Holds the registration flag, account key and machine ID text in volatile fields with
 * Lombok-generated accessors, and derives a numeric machine ID from the stored text.
 */
package com.appdynamics.agent.sim.legacy;

import com.google.common.base.Optional;
import com.google.inject.Singleton;
import com.fenvetra.ee.agent.systemagent.LegacyRegistrationState;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * Keeps its state (isRegistered, accountKey, machineInstanceIdText)
 * It is MUTABLE.
 */
@Data
@Singleton
@Slf4j
class DefaultLegacyRegistrationState implements LegacyRegistrationState {

    /**
     * Volatile makes writes from the config listener visible to readers on other threads.
     */
    private volatile boolean isRegistered = false;
    private volatile Optional<String> accountKey = Optional.absent();
    private volatile Optional<String> machineInstanceIdText = Optional.absent();

    @Override
    public Optional<Long> getMachineInstanceId() {
        // The text is parsed again on each call; a value such as "abc" logs a warning and yields
        // absent rather than throwing.
        if (!machineInstanceIdText.isPresent()) {
            return Optional.absent();
        }
        final Optional<Long> machineInstanceId;
        try {
            long machineId = Long.parseLong(machineInstanceIdText.get());
            machineInstanceId = Optional.of(machineId);
        } catch (NumberFormatException e) {
            log.warn("Could not parse machine ID: " + machineInstanceIdText.get(), e);
            return Optional.absent();
        }
        return machineInstanceId;
    }

    /**
     * Sets the account key; an empty key is stored as absent.
     */
    @Override
    public void setAccountKey(String key) {
        if ("".equals(key)) {
            this.accountKey = Optional.absent();
        } else {
            // A null key also becomes absent here.
            this.accountKey = Optional.fromNullable(key);
        }
    }

}
