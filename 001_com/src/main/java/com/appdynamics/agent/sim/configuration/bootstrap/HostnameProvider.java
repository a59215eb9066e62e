/*
 * Supplies the host name from one of three sources: the Docker service's server name when Docker
 * is enabled; otherwise the local host name; and, only when that lookup throws
 * UnknownHostException, a fallback chosen by JVM system properties. The fallback either retries
 * the same lookup with a fixed pause or reads the name by a method that bypasses the lookup. If
 * the fallback still yields null, a ProvisionException is thrown.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.agent.sim.docker.DockerService;
import com.appdynamics.agent.sim.docker.model.ServerDto;
import com.google.common.base.Supplier;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.kstruct.gethostname4j.Hostname;
import com.fenvetra.ee.util.system.SystemUtils;

import java.net.UnknownHostException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class HostnameProvider implements Provider<String> {

    /**
     * These are names of JVM system properties (set with -D) read in get(); the force flag is
     * false unless its property equals "true", ignoring case.
     */
    public static final String APPDYNAMICS_HOST_NAME_RETRY_COUNT_PROP_NAME = "appdynamics.host.name.retry.count";
    public static final String APPDYNAMICS_HOST_NAME_FORCE_DNS_LOOKUP = "appdynamics.host.name.force.dns.lookup";
    /**
     * Used when the retry-count property is unset or not a valid integer.
     */
    private static final int DEFAULT_HOST_NAME_RETRY_COUNT = 5;
    public static final String APPDYNAMICS_HOST_NAME_RETRY_INTERVAL_IN_MILLIS_PROP_NAME = "appdynamics.host.name.retry.interval.in.millis";
    private static final long DEFAULT_HOST_NAME_RETRY_INTERVAL_IN_MILLIS = 1000L;

    private final BootstrapConfiguration conf;
    private final Supplier<DockerService> dockerServiceSupplier;

    @Inject
    HostnameProvider(BootstrapConfiguration conf, Supplier<DockerService> dockerService) {
        this.conf = conf;
        this.dockerServiceSupplier = dockerService;
    }

    @Override
    public String get() {
        String hostname = null;

        if(conf.getDockerEnabled()){
            DockerService dockerService = dockerServiceSupplier.get();
            ServerDto server = dockerService.getServerInfo();

            log.debug("Retrieved Server Info: {}", server);

            hostname = server.getName();

            if (hostname == null) {
                throw new ProvisionException("Could not get the physical server host from Docker Engine");
            }

        } else {
            try {
                hostname = SystemUtils.getLocalHostName();
            } catch (UnknownHostException e) {
                boolean forceDNSLookup = Boolean.getBoolean(APPDYNAMICS_HOST_NAME_FORCE_DNS_LOOKUP);
                if(forceDNSLookup) {
                    int hostNameRetryCount = Integer.getInteger(APPDYNAMICS_HOST_NAME_RETRY_COUNT_PROP_NAME, DEFAULT_HOST_NAME_RETRY_COUNT);
                    long hostNameRetryIntervalInMillis = DEFAULT_HOST_NAME_RETRY_INTERVAL_IN_MILLIS;
                    log.info("Host Name Retry Count " + hostNameRetryCount + " and Host Name Retry Interval in Millis " + hostNameRetryIntervalInMillis);

                    // The loop stops at the first success, after hostNameRetryCount tries, or on
                    // interrupt. With the default count of 5 and every try failing, it makes five
                    // lookups and sleeps five times, about 5 s in total, logging 4, 3, 2, 1 and 0
                    // remaining tries. A count of 0 or less skips the loop and ends in the
                    // exception below.
                    for(int i = 0; hostname == null && i < hostNameRetryCount; i++) {
                        try {
                            hostname = SystemUtils.getLocalHostName();
                        } catch (java.net.UnknownHostException t) {
                            log.warn("Encountered error while looking for local host name: " + t + " Will try for " + (hostNameRetryCount - i - 1) + " times more every " + (hostNameRetryIntervalInMillis / 1000) + " seconds.");
                            try {
                                Thread.sleep(hostNameRetryIntervalInMillis);
                            } catch (InterruptedException interrupted) {
                                // Restores the interrupt flag so callers can still see it, then
                                // stops retrying; hostname is still null at this point, so the
                                // exception below follows.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                    log.info("Read Host Name: " + hostname + " after retying.");
                } else {
                    log.info(" Attempting to read Host Name bypassing lookup.");
                    hostname = Hostname.getHostname();
                    log.info("Read Host Name: " + hostname + " bypassing lookup.");
                }
                // We should not proceed any further without a hostname
                if (hostname == null) {
                    // Reached only on the fallback path; a successful first lookup returns without
                    // this check.
                    throw new ProvisionException("Could not resolve local hostname");
                }
            }
        }
        return hostname;
    }

}
