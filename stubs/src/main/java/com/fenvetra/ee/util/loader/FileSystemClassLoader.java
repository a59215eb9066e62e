// Stand-in for the maker's utility library, which cannot be had: loads monitor and task classes from the jars and directories of a classpath.
package com.fenvetra.ee.util.loader;

import com.fenvetra.ee.util.logging.ILogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * With childFirst a class is looked up in the classpath before the parent, otherwise the parent
 * is asked first. Classpath entries are separated by ';' or the platform's path separator.
 */
public class FileSystemClassLoader extends URLClassLoader {

    private final ILogger logger;
    private final boolean childFirst;
    private volatile boolean ignoreSecurityExceptionOnDefinePackage;

    public FileSystemClassLoader(ClassLoader parent, ILogger logger, boolean childFirst) {
        super(new URL[0], parent);
        this.logger = logger;
        this.childFirst = childFirst;
    }

    public void setIgnoreSecurityExceptionOnDefinePackage(boolean ignore) {
        this.ignoreSecurityExceptionOnDefinePackage = ignore;
    }

    /**
     * Relative entries are resolved against the working directory when resolveAgainstWorkingDir
     * is set, otherwise against the process's current directory. With loadJarsInDirs a
     * directory entry also adds the jars directly inside it.
     */
    public void parseAndAddClassPath(String classPath, boolean loadJarsInDirs, String workingDir, boolean resolveAgainstWorkingDir)
            throws IOException {
        for (String entry : classPath.split("[;" + File.pathSeparator + "]")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            File file = new File(entry);
            if (!file.isAbsolute() && resolveAgainstWorkingDir && workingDir != null) {
                file = new File(workingDir, entry);
            }
            file = file.getCanonicalFile();
            if (!file.exists()) {
                logger.warn("Classpath entry [" + file + "] does not exist");
            }
            addURL(file.toURI().toURL());
            if (logger.isDebugEnabled()) {
                logger.debug("Added classpath entry [" + file + "]");
            }
            if (loadJarsInDirs && file.isDirectory()) {
                File[] jars = file.listFiles((dir, name) -> name.endsWith(".jar"));
                if (jars != null) {
                    Arrays.sort(jars);
                    for (File jar : jars) {
                        addURL(jar.toURI().toURL());
                        if (logger.isDebugEnabled()) {
                            logger.debug("Added classpath entry [" + jar + "]");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!childFirst) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /**
     * A sealed-package clash makes URLClassLoader throw SecurityException; when told to ignore
     * it, the class is defined again without its package checks.
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (SecurityException e) {
            if (!ignoreSecurityExceptionOnDefinePackage) {
                throw e;
            }
            logger.debug("Ignoring package security check for class [" + name + "]: " + e.getMessage());
            URL resource = findResource(name.replace('.', '/') + ".class");
            if (resource == null) {
                throw new ClassNotFoundException(name, e);
            }
            try (InputStream in = resource.openStream()) {
                byte[] bytes = in.readAllBytes();
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException ioe) {
                throw new ClassNotFoundException(name, ioe);
            }
        }
    }
}
