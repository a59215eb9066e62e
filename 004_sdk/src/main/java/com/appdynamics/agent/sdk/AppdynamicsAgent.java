/*
 * Gives callers static access to the agent's metric, event, end-user-monitoring and transaction
 * services. When the class is first used, the static initializer loads a bootstrap facade class by
 * name and gets its instance through a reflective call to its static getInstance. It then copies
 * the publishers and the transaction delegate that the facade returns into static fields. If any
 * of these steps throws, the stack trace is printed and the fields keep their defaults, so the
 * publisher getters return no-op proxies and transaction lookups go to a no-op delegate.
 */
package com.appdynamics.agent.sdk;

import com.appdynamics.agent.sdk.bootstrap.ISdkBootstrapFacade;
import com.appdynamics.agent.sdk.bootstrap.ISdkTransactionDelegate;
import com.appdynamics.agent.sdk.bootstrap.NoOpTransactionDelegate;
import com.appdynamics.agent.sdk.impl.NoOpTransaction;
import com.appdynamics.apm.appagent.api.NoOpInvocationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AppdynamicsAgent {

    private static final String SDK_BOOTSTRAP_FACADE_CLASS = "com.fenvetra.ee.agent.appagent.sdk.SdkBootstrapFacade";
    private static final String GET_INSTANCE_METHOD = "getInstance";

    /**
     * This field must stay above the three proxies. Static fields are initialized in textual
     * order, and a null handler at that point would make Proxy.newProxyInstance throw while the
     * class loads.
     */
    private static NoOpInvocationHandler noOpInvocationHandler = new NoOpInvocationHandler();
    private static IMetricPublisher metricPublisher;
    private static IEventPublisher eventPublisher;
	private static IEumDelegate eumDelegate;
    /**
     * Stays the no-op delegate if the initializer throws before reassigning it, so getTransaction
     * still has something to call.
     */
    private static ISdkTransactionDelegate transactionDelegate = new NoOpTransactionDelegate();

    /**
     * Fallback returned by getMetricPublisher; every method call on it is routed to the shared
     * no-op handler.
     */
    private static final IMetricPublisher METRIC_PUBLISHER_PROXY = (IMetricPublisher)
            Proxy.newProxyInstance(AppdynamicsAgent.class.getClassLoader(),
                    new Class[] {IMetricPublisher.class},
                    noOpInvocationHandler);
    private static final IEventPublisher EVENT_PUBLISHER_PROXY = (IEventPublisher)
            Proxy.newProxyInstance(AppdynamicsAgent.class.getClassLoader(),
                    new Class[] {IEventPublisher.class},
                    noOpInvocationHandler);
    private static final IEumDelegate EUM_DELEGATE_PROXY = (IEumDelegate)
            Proxy.newProxyInstance(AppdynamicsAgent.class.getClassLoader(),
                    new Class[] {IEumDelegate.class},
                    noOpInvocationHandler);

    private static ISdkBootstrapFacade sdkBootstrapFacade;

    private static final ITransaction NO_OP_TRANSACTION = new NoOpTransaction();

    // prevent instantiation
    private AppdynamicsAgent(){}

    // initialize
    static {
        try {

            // Throws ClassNotFoundException when the facade class is not present, and the catch
            // below absorbs it.
            Class agentEntryPointClass = Class.forName(SDK_BOOTSTRAP_FACADE_CLASS);

            // The facade's getInstance must be public, static and take no arguments.
            sdkBootstrapFacade = (ISdkBootstrapFacade) invokeMethodOnClass(agentEntryPointClass, AppdynamicsAgent.GET_INSTANCE_METHOD);

            metricPublisher = sdkBootstrapFacade.getMetricPublisher();
            eventPublisher = sdkBootstrapFacade.getEventPublisher();
            eumDelegate = sdkBootstrapFacade.getEumDelegate();
            // This assignment comes last, so a failure in any earlier step leaves the no-op
            // delegate in place.
            transactionDelegate = sdkBootstrapFacade.getTransactionDelegate();

        } catch (Exception e) {
            // Only Exception is caught; an Error thrown in this block would fail class
            // initialization.
            e.printStackTrace();
        }
    }

    // start transaction static methods
    public static ITransaction startTransaction(String btName, String correlationHeader){

        return NO_OP_TRANSACTION;
    }

    public static ITransaction startTransactionAndServiceEndPoint(String btName, String correlationHeader, String serviceEndpointName){

        return NO_OP_TRANSACTION;
    }
    // end transaction static methods

    // transaction fetching static methods
    public static ITransaction getTransaction(){
        return transactionDelegate.getTransaction();
    }

    public static ITransaction getTransaction(String uniqueIdentifier){
        return transactionDelegate.getTransaction(uniqueIdentifier);
    }
    // end transaction fetching static methods

    // start segment fetching static methods
    public static ITransaction startSegment(Object commonObject){

        return NO_OP_TRANSACTION;
    }
    // end segment fetching static methods

    public static void cancelHandoff(Object commonObject){
    }

    // publisher static methods
    public static IMetricPublisher getMetricPublisher(){
        // The field is null when bootstrap failed or the facade returned no publisher; the proxy
        // spares callers a null check.
        if (metricPublisher == null){
            return METRIC_PUBLISHER_PROXY;
        }else {
            return metricPublisher;
        }
    }

    public static IEventPublisher getEventPublisher(){
        if (eventPublisher == null){
            return EVENT_PUBLISHER_PROXY;
        }else {
            return eventPublisher;
        }
    }
    //end publisher static methods

    // EUM Bootstrap delegate
    public static IEumDelegate getEumDelegate(){
        if (eumDelegate == null){
            return EUM_DELEGATE_PROXY;
        }else {
            return eumDelegate;
        }
    }
    // end EUM Bootstrap delegate

    public static ILogger getLogger(){
        return null;
    }

    // invoke method of class
    private static Object invokeMethodOnClass(Class<?> clazz, String methodName) throws
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        if (clazz == null){
            return null;
        }

        Method method = clazz.getMethod(methodName);
        method.setAccessible(true);
        // The Class object is passed as the receiver, which invoke ignores when the method is
        // static.
        return method.invoke(clazz);

    }

}
