// Stand-in for the maker's application framework library, which cannot be had: builds a Guice context and runs its @PostConstruct/@PreDestroy methods.
package com.appdynamics.voltron;

import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.google.inject.matcher.Matchers;
import com.google.inject.spi.ProvisionListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

/**
 * Collects the modules of one context and starts it, as a root injector or as the child of a
 * parent injector.
 */
@Slf4j
public class FrameworkBootstrap {
    /**
     * Instances already owned by a context. A child injector inherits the provision listeners of its
     * parents, and the child's listener sees an instance first, so it claims it before its parents.
     */
    private static final ConcurrentMap<Object, Boolean> CLAIMED = new MapMaker().weakKeys().makeMap();
    private static final ClassValue<List<Method>> POST_CONSTRUCT = lifecycleMethods(PostConstruct.class);
    private static final ClassValue<List<Method>> PRE_DESTROY = lifecycleMethods(PreDestroy.class);

    private final List<Module> modules = new ArrayList<>();
    private Injector parentInjector;

    FrameworkBootstrap() {
    }

    public FrameworkBootstrap add(Module module) {
        modules.add(module);
        return this;
    }

    public FrameworkBootstrap setParentInjector(Injector parentInjector) {
        this.parentInjector = parentInjector;
        return this;
    }

    public FrameworkBootstrap requireExplictBindings() {
        return add(binder -> binder.requireExplicitBindings());
    }

    /**
     * Creates the injector and then runs the @PostConstruct methods of the instances it built, in
     * the order they were built. Guice errors are thrown as they come.
     */
    public Context start() {
        Context context = new Context();
        List<Module> all = new ArrayList<>(modules);
        all.add(binder -> binder.bindListener(Matchers.any(), context));
        if (parentInjector == null) {
            Guice.createInjector(Stage.DEVELOPMENT, all);
        } else {
            parentInjector.createChildInjector(all);
        }
        try {
            context.started();
        } catch (RuntimeException | Error e) {
            context.stop();
            throw e;
        }
        return context;
    }

    public static class Factory {
        public FrameworkBootstrap make() {
            return new FrameworkBootstrap();
        }
    }

    /**
     * A started context: the instances of its injector that have lifecycle methods.
     */
    public static class Context implements ProvisionListener {
        private final List<Object> instances = new ArrayList<>();
        private final List<Object> pending = new ArrayList<>();
        private boolean started;
        private boolean stopped;

        Context() {
        }

        @Override
        public <T> void onProvision(ProvisionInvocation<T> provision) {
            T instance = provision.provision();
            if (instance == null || (POST_CONSTRUCT.get(instance.getClass()).isEmpty()
                    && PRE_DESTROY.get(instance.getClass()).isEmpty())
                    || CLAIMED.putIfAbsent(instance, Boolean.TRUE) != null) {
                return;
            }
            boolean runNow;
            synchronized (this) {
                if (stopped) {
                    return;
                }
                instances.add(instance);
                runNow = started;
                if (!runNow) {
                    pending.add(instance);
                }
            }
            if (runNow) {
                invoke(instance, POST_CONSTRUCT);
            }
        }

        private void started() {
            List<Object> toStart;
            synchronized (this) {
                started = true;
                toStart = new ArrayList<>(pending);
                pending.clear();
            }
            for (Object instance : toStart) {
                invoke(instance, POST_CONSTRUCT);
            }
        }

        /**
         * Runs the @PreDestroy methods of this context's instances in reverse order. Failures are
         * logged and the rest still run.
         */
        public void stop() {
            List<Object> toStop;
            synchronized (this) {
                if (stopped) {
                    return;
                }
                stopped = true;
                toStop = Lists.reverse(new ArrayList<>(instances));
                instances.clear();
            }
            for (Object instance : toStop) {
                try {
                    invoke(instance, PRE_DESTROY);
                } catch (RuntimeException | Error e) {
                    log.warn("Could not stop {}", instance, e);
                }
            }
        }
    }

    private static void invoke(Object instance, ClassValue<List<Method>> lifecycle) {
        for (Method method : lifecycle.get(instance.getClass())) {
            try {
                method.invoke(instance);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw new IllegalStateException("Lifecycle method " + method + " failed", e.getCause());
            }
        }
    }

    /**
     * The no-argument methods carrying the annotation, superclass ones first. A method overridden in
     * a subclass is not called for the superclass.
     */
    private static ClassValue<List<Method>> lifecycleMethods(Class<? extends Annotation> annotation) {
        return new ClassValue<List<Method>>() {
            @Override
            protected List<Method> computeValue(Class<?> type) {
                List<Method> methods = lifecycleMethods(type, annotation);
                // Subclass methods stop first.
                return annotation == PreDestroy.class ? Lists.reverse(methods) : methods;
            }
        };
    }

    private static List<Method> lifecycleMethods(Class<?> type, Class<? extends Annotation> annotation) {
        List<Method> methods = new ArrayList<>();
        Set<String> overridden = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Method> declared = new ArrayList<>();
            for (Method method : c.getDeclaredMethods()) {
                if (method.getParameterCount() == 0 && !method.isSynthetic() && method.isAnnotationPresent(annotation)
                        && !overridden.contains(method.getName())) {
                    method.setAccessible(true);
                    declared.add(method);
                }
            }
            methods.addAll(0, declared);
            for (Method method : c.getDeclaredMethods()) {
                if (method.getParameterCount() == 0 && !Modifier.isPrivate(method.getModifiers())) {
                    overridden.add(method.getName());
                }
            }
        }
        return methods;
    }
}
