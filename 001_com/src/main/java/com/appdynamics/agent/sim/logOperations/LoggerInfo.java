/*
 * Pairs a logger's name with the level it had before a capture operation set a new one, so that
 * level can be restored later. Both fields are mutable and may be null.
 */
package com.appdynamics.agent.sim.logOperations;

import com.fenvetra.ee.agent.util.log4j.ADLevel;

public class LoggerInfo {
	private String loggerName = null;
	private ADLevel previousLevel = null;
	
	
	public LoggerInfo(String loggerName, ADLevel previousLevel) {
		this.loggerName = loggerName;
		this.previousLevel = previousLevel;
	}
	
	
	public String getLoggerName() {
		return loggerName;
	}
	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}
	public ADLevel getPreviousLevel() {
		return previousLevel;
	}
	public void setPreviousLevel(ADLevel previousLevel) {
		this.previousLevel = previousLevel;
	}
}
