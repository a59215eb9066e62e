package com.fenvetra.ee.agent.systemagent.task.classloading;

import com.google.inject.Inject;

import java.net.URL;

import lombok.extern.slf4j.Slf4j;

/**
 * A ClassLoader for extensions and third-party tasks (also known as compatibility tasks). The
 * ClassLoader will try to load certain types of classes in <b>parent-last</b> fashion - for AppDynamics classes (classes
 * prefixed with <i>com.appdynamics</i> or <i>com.fenvetra</i>), this ClassLoader will always defer the load to the
 * system ClassLoader. For logging classes (classes prefixed with <i>org.slf4j</i> or <i>org.apache.logging.log4j</i>)
 * and classes prefixed with <i>java</i>, this ClassLoader will also defer the load to the system ClassLoader.
 */
@Slf4j
class CompatibilityClassLoader extends ClassLoader {
  private final ClassLoader extensionLibsClassLoader;
  private final ClassLoader parentClassLoader;

  @Inject
  CompatibilityClassLoader(final @ExtensionLibs ClassLoader extensionLibsClassLoader,
                           final @SystemLibs ClassLoader parentClassLoader) {
    this.extensionLibsClassLoader = extensionLibsClassLoader;
    this.parentClassLoader = parentClassLoader;
  }

  @Override
  public synchronized Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
    Class<?> klass;
    if (isAppDClass(name) || isLoggingClass(name) || isJavaClass(name)) {
      log.trace("Loading {} from System Class Loader", name);
      klass = this.parentClassLoader.loadClass(name);
      log.trace("Success loading {} from System Class Loader", name);
    } else {
      log.trace("Loading {} from Extension Libraries Class Loader", name);
      klass = this.extensionLibsClassLoader.loadClass(name);
      log.trace("Success loading {} from Extension Libraries Class Loader", name);
    }
    if (resolve) {
      this.resolveClass(klass);
    }
    return klass;
  }

  /**
   * Resources come only from the extension libs loader, even for names whose classes come from the
   * system libs loader.
   */
  @Override
  public URL getResource(final String name) {
    return this.extensionLibsClassLoader.getResource(name);
  }

  private static boolean isAppDClass(final String name) {
    return name.startsWith("com.appdynamics") || name.startsWith("com.fenvetra");
  }

  private static boolean isLoggingClass(final String name) {
    return name.startsWith("org.slf4j") || name.startsWith("org.apache.logging.log4j");
  }

  private static boolean isJavaClass(final String name) {
    // The bare "java" prefix also matches javax packages.
    return name.startsWith("java");
  }
}
