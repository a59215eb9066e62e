/*
 * Contract for the EUM delegate: header and footer strings, checks on whether to inject each, and
 * filter start and end hooks.
 */
package com.appdynamics.agent.sdk;

public interface IEumDelegate {

    String getHeader();

    String getFooter();

    boolean isValidTransaction();

    boolean doInjectFooter();

    boolean doInjectHeader();

    void filterStart();

    void filterEnd();

}
