/*
 * Declares module operations using only Java 8 types in its signatures. Modules are plain Objects,
 * and exports or opens are maps keyed by String whose values are sets of module Objects. Callers
 * obtain modules as Objects from getters such as getThisModule, getBaseModule, getModuleForClass
 * or locateModuleByName, then pass them back into the add methods.
 */
package com.fenvetra.ee.agent.appagent.java9;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Set;

/**
 * Java 9 module operations; modules are typed as Object so that callers load on Java 8.
 */
public interface IJava9UtilBoot {

    boolean bootStrap();

    Object getThisModule();

    Object getBaseModule();

    Object getModuleForClass(Class<?> clazz);

    boolean addExportsAndOpens(Object module, Map<String, Set<Object>> exports, Map<String, Set<Object>> opens);

    boolean addReads(Object fromModule, Object toModule);

    boolean addReads(Object fromModule, Set<Object> toModules);

    Object createModuleFromClassLoader(URLClassLoader classLoader, String moduleName, String[] requiredModules,
                                       String[] exports) throws IOException, URISyntaxException;

    /**
     * These three class-based methods declare reflection exceptions, which every caller must catch
     * or propagate.
     */
    void addReadsToClassModule(Object fromModule, Class<?> clazz) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException;

    void addOpensFromClass(Class<?> clazz, String pkg, Object toModule) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException;

    void addExportsFromClass(Class<?> clazz, String pkg, Object toModule) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException;

    void addExportsFromModule(Object fromModule, String pkg, Object toModule);

    void addExportsToAll(Object modAsObject, String[] packages);

    Object locateModuleByName(String moduleName);

    ClassLoader getPlatformClassLoader();

    String getModuleName(Object module);
}
