package com.fenvetra.ee.agent.systemagent.task.classloading;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * A {@link ClassLoader} for the jar files in the monitorsLibs directory under the agent home. Extensions are granted
 * access to these libraries so that they can compile against their required dependencies. Its parent is the parent of
 * the system libs {@link ClassLoader}.
 */
@Slf4j
class MonitorsSharedLibrariesClassLoader extends URLClassLoader {
  private static final URL[] EMPTY_CLASSPATH = new URL[0];

  @VisibleForTesting
  static final String LEGACY_LIB_REL_PATH = "monitorsLibs";

  @Inject
  MonitorsSharedLibrariesClassLoader(final @AgentHomeDir String agentHomePath,
                                     final @SystemLibs ClassLoader parentClassLoader) {
    // The parent skips the system libs loader itself, so classes found only on its classpath are
    // not visible here.
    super(buildClasspath(agentHomePath), parentClassLoader.getParent());
  }

  @VisibleForTesting
  static URL[] buildClasspath(final String agentHomePath) {
    // Generate the extension ClassLoader classpath. Each JAR file goes on the classpath.
    final File extensionLibsDir = new File(agentHomePath, LEGACY_LIB_REL_PATH);
    // A missing or unreadable directory still yields a working loader with an empty classpath.
    if (!(extensionLibsDir.isDirectory() && extensionLibsDir.canRead())) {
      log.warn("Could not read directory {} for extension libraries. Extensions may not work correctly.",
               extensionLibsDir);
      return EMPTY_CLASSPATH;
    }

    // Add each jar file from the libs directory to the classpath to allow extensions to link against jar files
    // supplied by the agent.
    final File[] files = extensionLibsDir.listFiles();
    // listFiles returns null on an I/O error.
    if (files == null) {
      log.warn("Could not list the files under {} for extension libraries. Extensions may not work correctly.",
               extensionLibsDir);
      return EMPTY_CLASSPATH;
    }

    final List<URL> extLibClasspath = new ArrayList<URL>();
    for (final File file : files) {
      try {
        // Only regular files ending in ".jar" in the directory itself are added, case-sensitively.
        // Subdirectories are not searched, and classpath order follows listFiles.
        if (file.isFile() && file.getName().endsWith(".jar")) {
          extLibClasspath.add(file.toURI().toURL());
        }
      } catch (final MalformedURLException e) {
        // The assert fires only with assertions enabled; otherwise the file is skipped with a
        // warning.
        assert false; // should not happen
        log.warn("Could not get URL from file path {} to add to library classpath. Skipping.", file);
      }
    }

    return extLibClasspath.toArray(new URL[extLibClasspath.size()]);
  }
}
