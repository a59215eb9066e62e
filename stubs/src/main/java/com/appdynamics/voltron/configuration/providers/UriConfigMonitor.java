// Stand-in for the maker's application framework library, which cannot be had: reads the config files of the monitored folders every period and writes them into the configuration.
package com.appdynamics.voltron.configuration.providers;

import com.appdynamics.voltron.configuration.ConfigurationException;
import com.appdynamics.voltron.configuration.ConfigurationWriter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

/**
 * Every period, reads the JSON (.json) and YAML (.yml, .yaml) files directly inside the monitored
 * folders, and writes each new or changed one into the configuration under its file name without
 * the extension. A file is read again only when its modification time changes.
 */
@Slf4j
public class UriConfigMonitor {
    private final Set<URI> monitoredUris;
    private final Set<URI> addedUris = ConcurrentHashMap.newKeySet();
    private final long pollingPeriodMillis;
    private final ConfigurationWriter configurationWriter;

    private final ObjectMapper jsonMapper = new ObjectMapper();
    private final ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());
    private final Map<Path, FileTime> readFiles = new HashMap<>();
    private ScheduledExecutorService executor;

    @Inject
    UriConfigMonitor(@UriConfigProviderModule.Monitored Set<URI> monitoredUris,
                     @UriConfigProviderModule.Monitored Long pollingPeriodMillis,
                     ConfigurationWriter configurationWriter) {
        this.monitoredUris = monitoredUris;
        this.pollingPeriodMillis = pollingPeriodMillis;
        this.configurationWriter = configurationWriter;
    }

    public void addUriToMonitorForConfigFiles(URI uri) {
        addedUris.add(uri);
    }

    public void removeUriToMonitorForConfigFiles(URI uri) {
        addedUris.remove(uri);
    }

    @PostConstruct
    private synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "config-file-monitor");
                thread.setDaemon(true);
                return thread;
            });
            executor.scheduleWithFixedDelay(this::poll, 0, pollingPeriodMillis, TimeUnit.MILLISECONDS);
        }
    }

    @PreDestroy
    private synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void poll() {
        Set<URI> uris = new LinkedHashSet<>(monitoredUris);
        uris.addAll(addedUris);
        Set<Path> present = new HashSet<>();
        for (URI uri : uris) {
            try {
                for (Path file : configFiles(Paths.get(uri))) {
                    present.add(file);
                    read(file);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (IOException | RuntimeException e) {
                log.warn("Could not read the config files of {}", uri, e);
            }
        }
        // Forgets files that are gone, so they are read again if they come back.
        readFiles.keySet().retainAll(present);
    }

    private List<Path> configFiles(Path path) throws IOException {
        if (Files.isRegularFile(path)) {
            return isConfigFile(path) ? Collections.singletonList(path) : Collections.<Path>emptyList();
        }
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(path)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
                for (Path file : stream) {
                    if (Files.isRegularFile(file) && isConfigFile(file)) {
                        files.add(file);
                    }
                }
            }
            Collections.sort(files);
        }
        return files;
    }

    private void read(Path file) throws IOException, InterruptedException {
        FileTime modified = Files.getLastModifiedTime(file);
        if (modified.equals(readFiles.put(file, modified))) {
            return;
        }
        String name = file.getFileName().toString();
        String configName = name.substring(0, name.lastIndexOf('.'));
        ObjectMapper mapper = name.endsWith(".json") ? jsonMapper : yamlMapper;
        try {
            Object value = mapper.readValue(file.toFile(), Object.class);
            log.debug("Writing configuration {} from {}", configName, file);
            configurationWriter.writeConfiguration(configName, value);
        } catch (IOException | ConfigurationException e) {
            log.warn("Could not apply the config file {}", file, e);
        }
    }

    private static boolean isConfigFile(Path file) {
        String name = file.getFileName().toString();
        return name.endsWith(".json") || name.endsWith(".yml") || name.endsWith(".yaml");
    }
}
