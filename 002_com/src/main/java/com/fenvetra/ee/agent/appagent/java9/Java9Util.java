/*
 * Adjusts Java module boundaries at run time through java.lang.instrument so agent code can reach
 * internal JDK packages and other modules. bootStrap needs to run first: it makes java.base export
 * jdk.internal.misc and jdk.internal.module to this class's module and open java.lang.reflect to
 * it, and the later calls into Modules and SharedSecrets rely on that access. Most helpers build
 * small package-to-module maps and pass them to addExportsAndOpens or addReads, both of which call
 * Instrumentation.redefineModule. createModuleFromClassLoader also scans a loader's jar files for
 * package names, using a per-URL package cache, to define a named module over them.
 */
package com.fenvetra.ee.agent.appagent.java9;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.module.ModuleDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jdk.internal.module.Modules;

/**
 * Helper methods for Java 9 modularity
 *
 */
public class Java9Util implements IJava9UtilBoot {

    /**
     * Captured once in the constructor; bootStrap and createModuleFromClassLoader grant their
     * exports to this module.
     */
    private final Module thisModule;
    private final Module baseModule;
    private Instrumentation instrumentation;
    /**
     * Read lazily by getSystemBootLayer; the error flag below stops further attempts after one
     * failed reflective read.
     */
    private volatile ModuleLayer systemBootLayer;
    private volatile boolean errorGettingSystemBootLayer;
    /**
     * Filled in by addExportsToAll under a lock so the reflective lookup runs once it succeeds.
     */
    private volatile Object javaLangAccess;
    private volatile Method addExportsToAllMethod;
    private volatile ClassLoader java9PlatformClassLoader;
    private volatile boolean errorGettingPlatformClassLoader;

    public Java9Util(Instrumentation inInstrumentation) {
        instrumentation = inInstrumentation;
        thisModule = Java9Util.class.getModule();
        baseModule = Object.class.getModule();
    }

    @Override
    public boolean bootStrap() {
        Map<String, Set<Module>> extraExports = new HashMap<>();
        Map<String, Set<Module>> extraOpens = new HashMap<>();
        Set<Module> moduleSet = new HashSet<>();
        moduleSet.add(thisModule);
        // Keys are package names in java.base; each maps to the set of modules that gain access,
        // here only this one.
        extraExports.put("jdk.internal.misc", moduleSet);
        extraExports.put("jdk.internal.module", moduleSet);
        extraOpens.put("java.lang.reflect", moduleSet);
        Module baseModule = (Module) getBaseModule();
        // redefineModule arguments are, in order: module, extra reads, extra exports, extra opens,
        // extra uses, extra provides; only exports and opens are non-empty here.
        instrumentation.redefineModule(baseModule, Collections.emptySet(), extraExports, extraOpens, Collections.emptySet(), Collections.emptyMap());
        return true;
    }

    /**
     * Returns the Java 9 module for the Java9Util class.
     * Note: the returned module is represented as java.lang.Object
     *
     * @return the Java 9 module
     */
    @Override
    public Object getThisModule() {
        return thisModule;
    }

    /**
     * Returns the Java 9 module for java.base.
     * Note: the returned module is represented as java.lang.Object
     *
     * @return the Java 9 module for java.base
     */
    @Override
    public Object getBaseModule() {
        return baseModule;
    }

    /**
     * Returns the Java 9 module for the given class.
     * Note: the returned module is represented as java.lang.Object
     *
     * @param clazz the class for which a module is required
     * @return the Java 9 module for the given class
     */
    @Override
    public Object getModuleForClass(Class<?> clazz) {
        return clazz.getModule();
    }

    @Override
    public boolean addExportsAndOpens(Object module, Map<String, Set<Object>> exports, Map<String, Set<Object>> opens) {
        // The double cast through raw Map is unchecked, so callers must put only Module instances
        // in the sets; nothing here checks that.
        Map<String, Set<Module>> exportMap = (Map<String, Set<Module>>) (Map) exports;
        Map<String, Set<Module>> openMap = (Map<String, Set<Module>>) (Map) opens;
        // Redefinition only adds access, so the empty reads, uses and provides arguments leave
        // those unchanged.
        instrumentation.redefineModule((Module) module, Collections.emptySet(), exportMap,
                openMap, Collections.emptySet(), Collections.emptyMap());
        return true;
    }

    @Override
    public boolean addReads(Object fromModule, Object toModule) {
        Set<Module> toSet = new HashSet<>();
        toSet.add((Module) toModule);
        // Makes fromModule read toModule; exports and opens are left alone.
        instrumentation.redefineModule((Module) fromModule, toSet, Collections.emptyMap(), Collections.emptyMap(), Collections.emptySet(), Collections.emptyMap() );
        return true;
    }

    @Override
    public boolean addReads(Object fromModule, Set<Object> toModules) {
        Set<Module> toSet = new HashSet<>();
        // Each element is cast before redefinition, so a non-Module entry throws
        // ClassCastException and nothing is changed.
        toModules.forEach(i -> toSet.add((Module)i));
        instrumentation.redefineModule((Module) fromModule, toSet, Collections.emptyMap(), Collections.emptyMap(), Collections.emptySet(), Collections.emptyMap() );
        return true;
    }

    private ModuleDescriptor createModuleDescriptor(URL[] classPath, String moduleName, String[] requires) throws IOException, URISyntaxException {
        // Packages from every class path entry go into one set, so a package split across several
        // jars is listed once.
        Set<String> packages = new HashSet<>();
        for (URL nextURL : classPath) {
            getPackageNames(nextURL, packages);
        }
        ModuleDescriptor.Builder moduleDescriptorBuilder = ModuleDescriptor.newModule(moduleName);
        moduleDescriptorBuilder = moduleDescriptorBuilder.packages(packages);
        // Each name becomes a plain requires with no modifiers.
        for( String nextRequire : requires) {
            moduleDescriptorBuilder = moduleDescriptorBuilder.requires(nextRequire);
        }
        return moduleDescriptorBuilder.build();
    }


    /**
     * Defines a module over the class path of the given class loader.
     * <p>
     * NOTE: This requires a class loader that is not null for the module class loader
     */
    @Override
    public Object createModuleFromClassLoader(URLClassLoader classLoader, String moduleName, String[] requiredModules, String[] exports) throws IOException, URISyntaxException {

        URL[] classPath = classLoader.getURLs();
        ModuleDescriptor modDesc = createModuleDescriptor(classPath, moduleName, requiredModules);

        // The first class path URL becomes the module's location; a loader with no URLs throws
        // ArrayIndexOutOfBoundsException here.
        Module module = Modules.defineModule(classLoader, modDesc, classPath[0].toURI() );

        // Always export to our module
        Object thisModule = this.getThisModule();
        Map<String, Set<Object>> exportMap = new HashMap<>();
        Set<Object> thisModuleSet = new HashSet<>();
        thisModuleSet.add(thisModule);
        // Every listed package maps to the same one-element set, so each is exported to this
        // module alone, and nothing is opened.
        for (String nextExport : exports) {
            exportMap.put( nextExport, thisModuleSet);
        }

        addExportsAndOpens(module, exportMap, Collections.<String, Set<Object>>emptyMap() );

        return module;
    }

    private static void getPackageNames(URL url, Set<String> packageSet) throws IOException {
        // A cached package list for this URL, when present, is used instead of scanning the
        // archive.
        JarPackageCache jarPackageCache = new JarPackageCache(url);
        List<String> cachedPackages = jarPackageCache.getCachedPackages();
        if( cachedPackages != null ) {
            packageSet.addAll(cachedPackages);
        } else {
            Set<String> discoveredPackageNames = new HashSet<>();
            File urlFile = new File(url.getFile());
            // Only names ending in .jar or .zip are scanned; directories and other entries add no
            // packages and write no cache.
            if (urlFile.getName().endsWith(".jar") || urlFile.getName().endsWith(".zip")) {
                JarFile jarFile = new JarFile(urlFile);
                try {
                    String lastPackage = null;
                    Enumeration<JarEntry> jarEntries = jarFile.entries();
                    while (jarEntries.hasMoreElements()) {
                        JarEntry jarEntry = jarEntries.nextElement();
                        String name = jarEntry.getName();
                        // Skips directories, anything under META-INF, and resources that are not
                        // classes.
                        if (!jarEntry.isDirectory() && !name.toUpperCase().startsWith("META-INF") && name.endsWith(".class")) {
                            name = name.substring(0, name.length() - 6);                // truncate .class suffix
                            // Example: org/example/util/Foo.class becomes org/example/util/Foo,
                            // its last slash is at index 16, and the package is org.example.util;
                            // a top-level Foo.class has no slash and is skipped.
                            int indexOfLastDelim = name.lastIndexOf('/');
                            if (indexOfLastDelim > 0) {
                                String packge = name.substring(0, indexOfLastDelim).replace('/', '.');
                                // Skips the insertion when the package equals the previous
                                // entry's; the set removes any other repeats.
                                if (!packge.equals(lastPackage)) {
                                    discoveredPackageNames.add(packge);
                                    lastPackage = packge;
                                }
                            }
                        }
                    }

                    packageSet.addAll(discoveredPackageNames);
                    // The cache is written only after the whole archive has been read; an
                    // exception while reading writes no cache, and the finally still closes the
                    // jar.
                    jarPackageCache.createCacheFile(discoveredPackageNames);
                } finally {
                    jarFile.close();
                }
            }
        }
    }



    @Override
    public void addReadsToClassModule(Object fromModule, Class<?> clazz) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {

        Object toModule = getModuleForClass(clazz);
        addReads(fromModule, toModule);
    }

    /**
     * Opens pkg of clazz's module to toModule; pkg must belong to clazz's module.
     */
    @Override
    public void addOpensFromClass(Class<?> clazz, String pkg, Object toModule) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {

        // pkg is opened to toModule only; exports stay unchanged.
        Object fromModule = getModuleForClass(clazz);
        Map<String, Set<Object>> openMap = new HashMap<>();
        Set<Object> toModuleSet = new HashSet<>();
        toModuleSet.add(toModule);
        openMap.put( pkg, toModuleSet);
        addExportsAndOpens(fromModule, Collections.<String, Set<Object>>emptyMap(), openMap);
    }

    @Override
    public void addExportsFromClass(Class<?> clazz, String pkg, Object toModule) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {

        Object fromModule = getModuleForClass(clazz);
        addExportsFromModule(fromModule, pkg, toModule);
    }

    @Override
    public void addExportsFromModule(Object fromModule, String pkg, Object toModule) {
        // Exports pkg of fromModule to toModule alone; redefineModule throws
        // IllegalArgumentException if the package is not in fromModule.
        Map<String, Set<Object>> exportMap = new HashMap<>();
        Set<Object> toModuleSet = new HashSet<>();
        toModuleSet.add(toModule);
        exportMap.put( pkg, toModuleSet);
        addExportsAndOpens(fromModule, exportMap, Collections.<String, Set<Object>>emptyMap());
    }

    @Override
    public void addExportsToAll(Object modAsObject, String[] packages) {
        try {
            // Double-checked locking: once the method is found, later calls skip the lock; a
            // failed lookup leaves the field null and is tried again on the next call.
            if (addExportsToAllMethod == null) {
                synchronized (this) {
                    if (addExportsToAllMethod == null) {
                        // Depends on bootStrap having exported jdk.internal.misc to this module;
                        // without it the reflective access below fails and is printed.
                        Class<?> sharedSecretsClass = Class.forName("jdk.internal.misc.SharedSecrets");
                        Method getJavaLangAccessMethod = sharedSecretsClass.getMethod("getJavaLangAccess");
                        getJavaLangAccessMethod.setAccessible(true);
                        javaLangAccess = getJavaLangAccessMethod.invoke(null);
                        // we obtained the JavaLangAccess object. Now get the addExportsToAll method
                        addExportsToAllMethod = javaLangAccess.getClass().getMethod("addExportsToAllUnnamed", Module.class, String.class);
                        addExportsToAllMethod.setAccessible(true);
                    }
                }
            }
            Module module = (Module) modAsObject;
            // Exports each package to all unnamed modules; an exception ends the loop, so packages
            // after the failing one are not exported.
            for( String nextPackage : packages ) {
                addExportsToAllMethod.invoke(javaLangAccess, module, nextPackage);
            }

        } catch (Exception ex) {
            // Printed to stderr rather than thrown, so callers get no signal that the exports
            // failed.
            ex.printStackTrace(System.err);
        }
    }

    @Override
    public Object locateModuleByName(String moduleName) {
        // Relies on the jdk.internal.module export granted by bootStrap.
        return Modules.loadModule( moduleName );
    }

    private ModuleLayer getSystemBootLayer() {
        // After the first failure no further attempt is made, and the method keeps returning null.
        if( (systemBootLayer == null) && (errorGettingSystemBootLayer == false) ) {
            try {
                // Reads System's private static bootLayer field; the null receiver passed to get
                // works because the field is static.
                Field bootLayerField = System.class.getDeclaredField("bootLayer");
                bootLayerField.setAccessible(true);
                this.systemBootLayer = (ModuleLayer) bootLayerField.get(null);
            } catch( Exception e ) {
                this.errorGettingSystemBootLayer = true;
                e.printStackTrace(System.err);
            }
        }
        return systemBootLayer;
    }

    @Override
    public ClassLoader getPlatformClassLoader() {
        return ClassLoader.getPlatformClassLoader();
    }

    @Override
    public String getModuleName(Object module) {
        // Returns null for an unnamed module, as Module.getName does.
        return ((Module) module).getName();
    }
}
