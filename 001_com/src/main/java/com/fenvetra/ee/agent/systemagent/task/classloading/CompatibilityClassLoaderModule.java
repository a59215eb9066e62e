package com.fenvetra.ee.agent.systemagent.task.classloading;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;

/**
 * Guice module for injecting, building, and retrieving the {@link ClassLoader} used for Extension Libs and Compatibility
 * Tasks. It is exposed as the parent {@link ClassLoader} for extension classloaders.
 */
public class CompatibilityClassLoaderModule extends AbstractModule {
  /**
   * The {@link ClassLoader} instance responsible for loading extension and compatibility task classes.
   * It's set during initialization to the {@link ClassLoader} specified by the
   * {@link CompatClassLoading} annotation. This should only be fetched indirectly by an explicit request for a {@link ClassLoader}
   * with the annotation {@link CompatClassLoading}.
   * 
   * @see #getExtensionClassLoaderParent()
   * @see #resetExtensionClassLoaderParent()
   */
  @Inject
  @CompatClassLoading
  private static ClassLoader extensionClassLoaderParent;

  protected void configure() {
    bind(ClassLoader.class).annotatedWith(ExtensionLibs.class).to(MonitorsSharedLibrariesClassLoader.class);
    // We want to bind the current ClassLoader for the module as the system libs class loader. This is
    // in fact the ClassLoader that was used to load this Module.
    bind(ClassLoader.class).annotatedWith(SystemLibs.class).toInstance(this.getClass().getClassLoader());
    // These bindings are unscoped, so each request for these loaders builds a new instance. The
    // static field holds the one injected at static injection time.
    bind(ClassLoader.class).annotatedWith(CompatClassLoading.class).to(CompatibilityClassLoader.class);
    // The static field is filled when an injector is built from this module. Before that the
    // getter throws, and a later injector replaces the value.
    requestStaticInjection(CompatibilityClassLoaderModule.class);
  }

  /**
   * Gets the {@link ClassLoader} instance responsible for loading custom extension and compatibility task classes.
   * It's set during initialization to the {@link ClassLoader} specified by the
   * {@link CompatClassLoading} annotation.
   * 
   * @return the {@link ClassLoader} instance responsible for loading custom extension and compatibility task classes.
   * @throws IllegalStateException if the compatibility class loader hasn't been set yet.
   */
  public static synchronized ClassLoader getExtensionClassLoaderParent() {
    if (extensionClassLoaderParent == null) {
      throw new IllegalStateException("Did not yet initialize extensions classloader parent.");
    }
    return extensionClassLoaderParent;
  }

  /**
   * Clears the current instance of compatibility {@link ClassLoader} currently being used by this module.
   */
  static synchronized void resetExtensionClassLoaderParent() {
    // After a reset the getter throws until static injection runs again.
    extensionClassLoaderParent = null;
  }
}
