/*
 * Periodically rebuilds the extensions configuration from the file system and publishes it through
 * ConfigurationWriter under the SimExtensions container. start schedules run with a fixed delay.
 * Each run treats every subdirectory of the extensions directory as an extension, collects the
 * .jar URLs in its lib folder and registers its conf folder with the URI config monitor.
 * Extensions present in the last written configuration but gone from disk have their conf folders
 * unregistered. prevConfig holds the last successfully written configuration, used both to find
 * removed extensions and to skip unchanged writes; start, stop and run share one lock.
 */
package com.appdynamics.agent.sim.extensions;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.appdynamics.agent.sim.time.AgentTimeSupplier;
import com.appdynamics.voltron.configuration.ConfigurationException;
import com.appdynamics.voltron.configuration.ConfigurationWriter;
import com.appdynamics.voltron.configuration.providers.UriConfigMonitor;
import com.appdynamics.voltron.extensions.ExtensionsConfiguration;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.ProvisionException;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Synchronized;
import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
class ExtensionsConfigurationProvider implements Runnable {
    @VisibleForTesting
    static final String LIBS_DIR = "lib";

    @VisibleForTesting
    static final String CONFIG_DIR = "conf";

    /**
     * Missing-directory warnings are limited to one per 1,800,000 ms of agent time; checks in
     * between log at debug.
     */
    private static final long PERIOD_BETWEEN_EXTENSION_DIR_MISSING_WARNINGS = TimeUnit.MINUTES.toMillis(30);

    private final String agentHomeDir;
    private final BootstrapConfiguration bootstrapConfiguration;
    private final ConfigurationWriter configurationWriter;
    private final ScheduledExecutorService scheduler;
    private final UriConfigMonitor uriConfigMonitor;
    private final AgentTimeSupplier timeSupplier;

    private final Path extensionsDirectoryPath;

    private volatile ScheduledFuture<?> future;
    /**
     * Set only after a successful write, so a failed write leaves the old value and the next run
     * tries again, since its result still differs.
     */
    private volatile Optional<ExtensionsConfiguration> prevConfig;
    /**
     * Starts at 0, so the first missing-directory check warns once agent time is at least the
     * throttle period.
     */
    private volatile long lastExtensionWarningPrinted;

    @Inject
    ExtensionsConfigurationProvider(@AgentHomeDir String agentHomeDir, BootstrapConfiguration bootstrapConfiguration, ConfigurationWriter configurationWriter, @SystemScheduler ScheduledExecutorService scheduler, UriConfigMonitor uriConfigMonitor, AgentTimeSupplier timeSupplier) {
        this.agentHomeDir = agentHomeDir;
        this.bootstrapConfiguration = bootstrapConfiguration;
        this.configurationWriter = configurationWriter;
        this.scheduler = scheduler;
        this.uriConfigMonitor = uriConfigMonitor;
        this.timeSupplier = timeSupplier;

        final String extensionsDirectory = bootstrapConfiguration.getExtensionsDirectory();
        try {
            // agentHomeDir must be assigned before this call, since relative paths resolve against
            // it; an unparsable path becomes a ProvisionException, failing creation of this
            // singleton.
            this.extensionsDirectoryPath = getExtensionsDirectoryPath(extensionsDirectory);
        } catch (InvalidPathException e) {
            throw new ProvisionException("The extensions path '" + extensionsDirectory + "' specified in the configuration is not valid.", e);
        }

        this.prevConfig = Optional.absent();
        this.lastExtensionWarningPrinted = 0;
    }

    @PostConstruct
    @Synchronized
    private void start() {
        // The null check makes a repeated start a no-op instead of scheduling a second loop.
        if (this.future == null) {
            log.debug("Scheduling extensions loading every {} milliseconds", this.bootstrapConfiguration.getExtensionsUpdateIntervalMillis());
            // With a fixed delay, each scan starts one interval after the previous one ends, and
            // the first scan waits a full interval.
            this.future = this.scheduler.scheduleWithFixedDelay(this,
                    this.bootstrapConfiguration.getExtensionsUpdateIntervalMillis(),
                    this.bootstrapConfiguration.getExtensionsUpdateIntervalMillis(), TimeUnit.MILLISECONDS);
        }
    }

    @PreDestroy
    @Synchronized
    private void stop() {
        log.debug("Stopping extensions loading.");
        if (this.future != null) {
            // cancel(true) may interrupt a scan in progress; clearing future lets a later start
            // schedule again.
            this.future.cancel(true);
            this.future = null;
        }
    }

    @Override
    @Synchronized
    public void run() {
        // Caught here because a ScheduledExecutorService suppresses all further runs of a task
        // that throws.
        try {
            doRun();
        } catch (Exception e) {
            log.warn("Could not get extensions", e);
        }
    }

    private void doRun() {
        final Map<String, Set<URL>> extensionLibraries = new HashMap<>();

        if (!Files.isDirectory(this.extensionsDirectoryPath)) {
            final String msg = "The extensions path '" + this.extensionsDirectoryPath + "' is not a directory or does not exist. Will not load any extensions.";
            final long now = this.timeSupplier.getAgentTime();
            if (now - this.lastExtensionWarningPrinted >= PERIOD_BETWEEN_EXTENSION_DIR_MISSING_WARNINGS) {
                log.warn(msg);
                this.lastExtensionWarningPrinted = now;
            } else {
                log.debug(msg);
            }
            return;
        }

        final File[] extensionDirectoryFiles = this.extensionsDirectoryPath.toFile().listFiles();
        // listFiles returns null on an I/O error; the run then ends without touching prevConfig or
        // the monitor registrations.
        if (extensionDirectoryFiles == null) {
            return;
        }

        // Starts as every extension name in the last written configuration; names found on disk
        // are removed in the loop, leaving only extensions whose directories vanished.
        final Set<String> removedExtensions;
        if (this.prevConfig.isPresent()) {
            removedExtensions = new HashSet<>(this.prevConfig.get().getExtensionUrls().keySet());
        } else {
            removedExtensions = new HashSet<>(0);
        }

        for (File extensionDirFile : extensionDirectoryFiles) {
            // Plain files directly inside the extensions directory are ignored.
            if (extensionDirFile.isDirectory()) {
                log.trace("Checking extension dir {}", extensionDirFile);

                this.uriConfigMonitor.addUriToMonitorForConfigFiles(this.getExtensionConfigUri(extensionDirFile));

                String extensionName = extensionDirFile.getName();
                // An extension without a readable lib folder still gets an entry, with an empty
                // URL set.
                extensionLibraries.put(extensionName, getExtensionJarUrls(extensionDirFile));
                removedExtensions.remove(extensionName);
            }
        }

        for (String extensionName : removedExtensions) {
            // Spelled as getExtensionConfigUri spelled it when the folder still existed.
            this.uriConfigMonitor.removeUriToMonitorForConfigFiles(URI.create(new File(this.extensionsDirectoryPath.toFile(), extensionName).toURI() + "/").resolve(CONFIG_DIR));
        }

        final ExtensionsConfiguration newConfig = new ExtensionsConfiguration();
        newConfig.setExtensionUrls(extensionLibraries);
        newConfig.setMaxExtensionStartTimeMillis(bootstrapConfiguration.getExtensionsMaxStartTimeMillis());
        newConfig.setMaxExtensionStopTimeMillis(bootstrapConfiguration.getExtensionsMaxStopTimeMillis());
        // Writes until a write first succeeds, and afterwards only when the result differs from
        // the last written configuration by its equals.
        if (!prevConfig.isPresent() || !newConfig.equals(prevConfig.get())) {
            try {
                this.configurationWriter.writeConfiguration(AgentExtensionsModule.SIM_EXTENSIONS_CONTAINER, newConfig);
                prevConfig = Optional.of(newConfig);
            } catch (ConfigurationException | InterruptedException | IOException e) {
                log.warn("Could not apply new extension configuration: " + newConfig, e);
            }
        }

    }

    /**
     * @param extensionDir a JavaVM extension containing lib and config folders.
     * @return the extension config directory URI
     */
    @VisibleForTesting
    URI getExtensionConfigUri(File extensionDir) {
        // File.toURI ends an existing directory's URI with a slash, so resolve appends the
        // segment: file:/opt/agent/extensions/foo/ gives file:/opt/agent/extensions/foo/conf,
        // while without the slash foo itself would be replaced.
        return extensionDir.toURI().resolve(CONFIG_DIR);
    }

    /**
     *
     * @param extensionsDirectory the directory containing one or more extensions.
     * @return the given path if absolute, otherwise the path resolved against the agent home directory
     */
    @VisibleForTesting
    Path getExtensionsDirectoryPath(final String extensionsDirectory) {
        Path path = Paths.get(extensionsDirectory);
        if (path.isAbsolute()) {
            return path;
        }
        Path home = Paths.get(agentHomeDir);
        // Example: home /opt/agent with extensionsDirectory "extensions" gives
        // /opt/agent/extensions; an absolute value is returned unchanged above.
        return home.resolve(path);
    }

    /**
     *
     * @param extensionDir a JavaVM extension containing lib and config folders.
     * @return this set of URLs for the JAR files in the extensions lib directory
     */
    @VisibleForTesting
    Set<URL> getExtensionJarUrls(File extensionDir) {
        File libsDir = new File(extensionDir, LIBS_DIR);

        Set<URL> jarUrls = new HashSet<>();
        File[] files = libsDir.listFiles();
        if (files == null) {
            log.warn("Could not read files in {} to configure the extension. Skipping.", libsDir);
            return jarUrls;
        }
        for (File libFile : files) {
            // The suffix match is case-sensitive and looks only at direct children of lib, so
            // subfolders and a name like x.JAR are skipped.
            if (libFile.getName().endsWith(".jar")) {
                try {
                    jarUrls.add(libFile.toURI().toURL());
                } catch (MalformedURLException e) {
                    log.warn("Could not get JAR URL for " + libFile + ". This may be a bug in the JRE.", e);
                }
            }
        }
        return jarUrls;
    }
}
