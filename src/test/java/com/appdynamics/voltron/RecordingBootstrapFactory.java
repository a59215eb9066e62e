package com.appdynamics.voltron;

import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes bootstraps that start an empty context and record, per start, the classes of the modules
 * they were given.
 */
public class RecordingBootstrapFactory extends FrameworkBootstrap.Factory {
    public final List<List<Class<?>>> started = new CopyOnWriteArrayList<>();

    @Override
    public FrameworkBootstrap make() {
        List<Class<?>> modules = new ArrayList<>();
        return new FrameworkBootstrap() {
            @Override
            public FrameworkBootstrap add(Module module) {
                modules.add(module.getClass());
                return this;
            }

            @Override
            public Context start() {
                started.add(modules);
                return new Context();
            }
        };
    }
}
