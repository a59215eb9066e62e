/*
 * Keeps one shared instance that carries the four SDK delegates: a caller hands them over through
 * init, and the getters return whatever was stored last. Before init runs, each getter returns
 * null.
 */
package com.fenvetra.ee.agent.appagent.sdk;

import com.appdynamics.agent.sdk.IEumDelegate;
import com.appdynamics.agent.sdk.IEventPublisher;
import com.appdynamics.agent.sdk.IMetricPublisher;
import com.appdynamics.agent.sdk.bootstrap.ISdkBootstrapFacade;
import com.appdynamics.agent.sdk.bootstrap.ISdkTransactionDelegate;

/**
 * A singleton that holds references to the SDK delegates. These delegates are set through {@link #init}.
 */
public class SdkBootstrapFacade implements ISdkBootstrapFacade {
    private IMetricPublisher metricPublisher;
    private IEventPublisher eventPublisher;
    private IEumDelegate eumDelegate;
    private ISdkTransactionDelegate transactionDelegate;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    final private static SdkBootstrapFacade INSTANCE = new SdkBootstrapFacade();

    /**
     * Private so that INSTANCE is the only object; callers reach it through getInstance.
     */
    private SdkBootstrapFacade() {
    }

    @Override
    public IMetricPublisher getMetricPublisher() {
        return metricPublisher;
    }

    @Override
    public IEventPublisher getEventPublisher() {
        return eventPublisher;
    }

    @Override
    public IEumDelegate getEumDelegate() {
        return eumDelegate;
    }

    @Override
    public ISdkTransactionDelegate getTransactionDelegate() {
        return transactionDelegate;
    }

    /**
     * Replaces all four references together on each call; a null argument leaves that getter
     * returning null.
     */
    public void init(IMetricPublisher metricPublisher, IEventPublisher eventPublisher, IEumDelegate eumDelegate, ISdkTransactionDelegate transactionDelegate) {
        this.metricPublisher = metricPublisher;
        this.eventPublisher = eventPublisher;
        this.eumDelegate = eumDelegate;
        this.transactionDelegate = transactionDelegate;
    }

    public static SdkBootstrapFacade getInstance() {
        return INSTANCE;
    }


}
