/*
 * Backs a dynamic proxy of BootstrapConfiguration that layers several configurations. Each
 * no-argument getter call goes to the configurations in the order add received them. It returns
 * the first result that is neither null nor an empty string, and null if every configuration gives
 * no such value. The list must be filled through add before the proxy is used.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.google.inject.ProvisionException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class BootstrapConfigurationInvocationHandler implements InvocationHandler {

    private final List<BootstrapConfiguration> configurationList = new ArrayList<>();

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Calls with arguments are not layered: they are logged and answered with null.
        if (args != null && args.length != 0) {
            log.info("Method \"{}\" called with more than 1 argument", method.getName());
            return null;
        }

        String methodName = method.getName();
        return invokeMethodsForEachConfiguration(methodName);
    }

    private Object invokeMethodsForEachConfiguration(String methodName) {
        for (BootstrapConfiguration bootstrapConfiguration : configurationList) {
            try {
                Method methodToCall = bootstrapConfiguration.getClass().getDeclaredMethod(methodName);
                Object returnValue = invokeMethod(bootstrapConfiguration, methodToCall);

                // Given [file, defaults] where the file returns "" for a host and the defaults
                // return one, the defaults' host wins; a Boolean false or a zero still counts as
                // set.
                if ((returnValue != null) && !(returnValue instanceof String && returnValue.toString().isEmpty())) {
                    return returnValue;
                }

            } catch (Exception e) {
                // Any reflective failure is rethrown as a Guice ProvisionException, so one bad
                // configuration aborts the lookup instead of being skipped.
                throw new ProvisionException("Exception \"" + e.toString() + "\" caught in invocation of " + methodName + " method", e);
            }
        }
        return null;
    }

    private Object invokeMethod(BootstrapConfiguration bootstrapConfiguration, Method methodToCall) throws IllegalAccessException, InvocationTargetException {
        // Opening access lets non-public implementation classes be called, and the finally block
        // restores the old flag even when invoke throws.
        boolean accessible = methodToCall.isAccessible();
        methodToCall.setAccessible(true);
        try {
            return methodToCall.invoke(bootstrapConfiguration);
        } finally {
            methodToCall.setAccessible(accessible);
        }
    }

    void add(BootstrapConfiguration... bootstrapConfiguration) {
        configurationList.addAll(Arrays.asList(bootstrapConfiguration));
    }
}
