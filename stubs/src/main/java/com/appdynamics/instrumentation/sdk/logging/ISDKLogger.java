// Stand-in for the maker's instrumentation library, which cannot be had: the SDK's logging contract.
package com.appdynamics.instrumentation.sdk.logging;

public interface ISDKLogger {

    boolean isDebugEnabled();

    void debug(String message);

    void info(String message);
}
