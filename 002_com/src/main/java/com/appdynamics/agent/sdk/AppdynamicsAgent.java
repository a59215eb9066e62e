/*
 * Static SDK facade that loads the agent's bootstrap facade class by name on first use and swaps
 * its no-op defaults for the services that facade supplies. The class initializer gets the
 * facade's singleton through a reflective getInstance call. It then replaces the metric publisher,
 * event publisher, EUM delegate and transaction delegate in turn, keeping each default wherever
 * the facade returns null. Any exception stops that sequence and is printed, so services assigned
 * before the failure stay replaced and the rest stay no-op.
 */
package com.appdynamics.agent.sdk;

import com.appdynamics.agent.sdk.bootstrap.ISdkBootstrapFacade;
import com.appdynamics.agent.sdk.bootstrap.ISdkTransactionDelegate;
import com.appdynamics.agent.sdk.bootstrap.NoOpTransactionDelegate;
import com.appdynamics.agent.sdk.impl.NoOpLogger;
import com.appdynamics.agent.sdk.impl.NoOpTransaction;
import com.appdynamics.apm.appagent.api.NoOpInvocationHandler;
import com.appdynamics.instrumentation.sdk.logging.ISDKLogger;
import com.appdynamics.instrumentation.sdk.logging.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Static SDK entry point. Every field starts with a no-op implementation and is replaced only by
 * what the agent's bootstrap facade holds, once the agent has initialized it.
 */
public class AppdynamicsAgent {

    private static final String SDK_BOOTSTRAP_FACADE_CLASS = "com.fenvetra.ee.agent.appagent.sdk.SdkBootstrapFacade";
    private static final String GET_INSTANCE_METHOD = "getInstance";
    /**
     * One handler backs all three proxy defaults below, so every call on a publisher or delegate
     * the facade did not replace goes to it.
     */
    private static NoOpInvocationHandler noOpInvocationHandler = new NoOpInvocationHandler();

    private static IMetricPublisher metricPublisher = (IMetricPublisher) Proxy
        .newProxyInstance(AppdynamicsAgent.class.getClassLoader(), new Class[] { IMetricPublisher.class },
            noOpInvocationHandler);
    private static IEventPublisher eventPublisher = (IEventPublisher) Proxy
        .newProxyInstance(AppdynamicsAgent.class.getClassLoader(), new Class[] { IEventPublisher.class },
            noOpInvocationHandler);
    private static IEumDelegate eumDelegate = (IEumDelegate) Proxy
        .newProxyInstance(AppdynamicsAgent.class.getClassLoader(), new Class[] { IEumDelegate.class },
            noOpInvocationHandler);
    /**
     * Default for both getTransaction overloads until the facade supplies a delegate.
     */
    private static ISdkTransactionDelegate transactionDelegate = new NoOpTransactionDelegate();

    /**
     * Stays null when the facade class cannot be loaded.
     */
    private static ISdkBootstrapFacade sdkBootstrapFacade;
    private static final ITransaction NO_OP_TRANSACTION;
    private static ISDKLogger logger;

    static {

        NO_OP_TRANSACTION = new NoOpTransaction();
        logger = new NoOpLogger();

        Class agentEntryPointClass;
        try {
            // Loaded before the logger factory is consulted, so if this class is absent the
            // exception skips the logger setup and the no-op logger stays.
            agentEntryPointClass = Class.forName(SDK_BOOTSTRAP_FACADE_CLASS);
            // the logger factory may be unavailable, in which case the no-op logger is kept
            LoggerFactory loggerFactory = LoggerFactory.getInstance();
            if (loggerFactory != null) {
                logger = LoggerFactory.getInstance()
                    .getNewLogger("com.fenvetra.sdk.log");
            }
            // getInstance must be a public static no-argument method; a null result makes the next
            // line throw a NullPointerException, which the catch absorbs with every default still
            // in place.
            sdkBootstrapFacade = (ISdkBootstrapFacade) invokeMethodOnClass(agentEntryPointClass, GET_INSTANCE_METHOD);
            metricPublisher = orDefault(sdkBootstrapFacade.getMetricPublisher(), metricPublisher);
            logger.info("Metric publisher has been initialized");
            eventPublisher = orDefault(sdkBootstrapFacade.getEventPublisher(), eventPublisher);
            logger.info("Event publisher has been initialized");
            eumDelegate = orDefault(sdkBootstrapFacade.getEumDelegate(), eumDelegate);
            logger.info("Eum delegate has been initialized");
            transactionDelegate = orDefault(sdkBootstrapFacade.getTransactionDelegate(), transactionDelegate);
        } catch (Exception e) {
            // Printed rather than rethrown, so class initialization completes and callers still
            // get usable no-op objects.
            e.printStackTrace();
        }
    }

    private AppdynamicsAgent() {
    }

    public static ITransaction startTransaction(String btName, String correlationHeader) {
        // The level check skips building the formatted message when debug output is off.
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Starting transaction [%s]", btName));
        }
        return NO_OP_TRANSACTION;
    }

    public static ITransaction startTransactionAndServiceEndPoint(String btName, String correlationHeader,
                                                                  String serviceEndpointName) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Starting transaction[%s] and service endpoint [%s]", btName, serviceEndpointName));
        }
        return NO_OP_TRANSACTION;
    }

    public static ITransaction getTransaction(String uniqueIdentifier) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Trying to get transaction with id [%s]", uniqueIdentifier));
        }
        // Goes to the facade's delegate, or to the no-op delegate, which returns its own shared
        // no-op transaction.
        return transactionDelegate.getTransaction(uniqueIdentifier);
    }

    public static ITransaction getTransaction() {
        if (logger.isDebugEnabled()) {
            logger.debug("Trying to get transaction on current thread");
        }
        return transactionDelegate.getTransaction();
    }

    public static ITransaction startSegment(Object commonObject) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Starting asynchronous segment shared on [%s]", commonObject));
        }
        return NO_OP_TRANSACTION;
    }

    public static void cancelHandoff(Object commonObject) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Cancelling asynchronous handoff shared on [%s]", commonObject));
        }
    }

    public static IMetricPublisher getMetricPublisher() {
        return metricPublisher;
    }

    public static IEventPublisher getEventPublisher() {
        return eventPublisher;
    }

    public static IEumDelegate getEumDelegate() {
        return eumDelegate;
    }

    public static ISDKLogger getLogger() {
        return logger;
    }

    /**
     * Example: if getEumDelegate() returns null, eumDelegate keeps its no-op proxy; any non-null
     * value replaces it.
     */
    private static <T> T orDefault(T fromFacade, T noOp) {
        return fromFacade != null ? fromFacade : noOp;
    }

    private static Object invokeMethodOnClass(Class<?> clazz, String methodName)
        throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (clazz == null ) {
            return null;
        }
        Method method = clazz.getMethod(methodName);
        method.setAccessible(true);
        // The class object is passed as the receiver, which Method.invoke ignores for a static
        // method.
        return method.invoke(clazz);
    }
}
