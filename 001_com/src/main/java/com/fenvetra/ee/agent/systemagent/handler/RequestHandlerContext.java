package com.fenvetra.ee.agent.systemagent.handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@link RequestHandlerContext} has a map of attribute name->value to carry context information needed by all or
 * many request handlers.
 * 
 */
public class RequestHandlerContext {

    private static Logger logger = LogManager.getLogger(RequestHandlerContext.class.getName());

    private final Map<String, Object> attributeMap = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Saves the name and value pair in this context. A existing value is replaced.
     * 
     * @param attributeName
     * @param attributeValue
     */
    public void setAttribute(String attributeName, Object attributeValue) {
        logger.debug("Set Attribute [" + attributeName + "] to Value[" + attributeValue + "]");

        attributeMap.put(attributeName, attributeValue);
    }

    /**
     * 
     * @param attributeName
     * @return null if not found else the value associated with the attribute name. This is always an reference gotten from
     *         {@link #setAttribute(String, Object)}.
     */
    public Object getAttribute(String attributeName) {
        return attributeMap.get(attributeName);
    }

    public Map<String, Object> getAttributeMap() {
        return new HashMap<String, Object>(attributeMap);
    }
}
