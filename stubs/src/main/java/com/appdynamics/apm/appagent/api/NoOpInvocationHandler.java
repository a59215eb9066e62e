// Stand-in for the maker's agent API library, which cannot be had: a proxy handler that does nothing.
package com.appdynamics.apm.appagent.api;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Answers every call on a proxy with the zero value of the method's return type; equals, hashCode
 * and toString behave as for a plain object.
 */
public class NoOpInvocationHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return args != null && args.length == 1 && proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "NoOp" + proxy.getClass().getInterfaces()[0].getSimpleName();
            default:
                Class<?> type = method.getReturnType();
                // a one-element array of a primitive type holds that type's zero value
                return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
    }
}
