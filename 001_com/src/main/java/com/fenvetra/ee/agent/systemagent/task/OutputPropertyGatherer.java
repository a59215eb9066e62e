/*
 * Extracts named output values that a task prints as [output.param.name=value] inside a line of
 * its output. Only names given to the constructor are accepted. Each starts as an empty string and
 * is overwritten by later matches, so the last value printed wins. After deactivate, further lines
 * are ignored.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.IOutputPropertyGatherer;
import com.fenvetra.ee.agent.systemagent.api.IStreamConsumer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutputPropertyGatherer implements IOutputPropertyGatherer,
		IStreamConsumer {
	private static final String PROPERTY_PREFIX = "[" + "output.param.";
	private static final String PROPERTY_ENCLOSING_BRACE = "]";

	private Map<String, String> properties = new ConcurrentHashMap<String, String>();
	private static Logger logger = LogManager
			.getLogger(OutputPropertyGatherer.class.getName());
        private volatile boolean isActive = true;
    
	public OutputPropertyGatherer(final Set<String> propertyNames) {

		// A null set leaves the map empty, so every property found later is ignored.
		if (propertyNames == null) {
			return;
		}
		for (String name : propertyNames) {
			properties.put(name, "");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getProperties() {
		return this.properties;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProperty(final String name, final String value) {
		if (properties.containsKey(name)) {
			logger.debug("Adding property " + name + "=" + value);
			properties.put(name, value);
		} else {
			logger.debug("Ignoring property " + name + "=" + value);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void consumeLine(final String line) {
		if (!isActive()) {
			return;
		}
		// Only the first marker on a line is examined. For example, the line x
		// [output.param.port=8080] y yields port=8080, provided port was requested.
		final int start = line.indexOf(PROPERTY_PREFIX);
		int end = -1;
		String property = null;
		if (start >= 0) {
			end = line.indexOf(PROPERTY_ENCLOSING_BRACE, start
					+ PROPERTY_PREFIX.length());
			// A closing bracket must follow the marker; without one the line is ignored.
			if (end > 0) {
				property = line.substring(start + PROPERTY_PREFIX.length(),
						end);
				final String[] split = property.split("=");

				logger.debug("Found output property expresion " + property);
				// a=b=c gives three parts, and a= gives one because split drops trailing empty
				// strings, so both are ignored.
				if (split.length == 2) {
					setProperty(split[0], split[1]);
				} else {
					logger.debug("Ignoring output property expresion "
							+ property);	
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActive() {
		return isActive;
	}

	void deactivate() {
            isActive = false;
        }
}
