package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the handlers for monitor lines made of comma-separated "key=value" tokens, for example
 * "name=Custom Metrics|Disk|Free, value=20, aggregator=OBSERVATION".
 */
public abstract class MonitorOutputHandler implements IMonitorOutputHandler {

    private static final String TOKEN_SEPARATOR = ",";
    private static final String KEY_VALUE_SEPARATOR = "=";

    /**
     * Keys are trimmed and lower-cased, values trimmed. A token without "=" belongs to the value
     * before it, so "message=disk full, please check" keeps its comma. The returned map is mutable.
     */
    protected static Map<String, String> createTokenMap(String line) {
        Map<String, String> tokenMap = new LinkedHashMap<String, String>();
        String lastKey = null;
        for (String token : line.split(TOKEN_SEPARATOR)) {
            int separatorIndex = token.indexOf(KEY_VALUE_SEPARATOR);
            if (separatorIndex < 0) {
                if (lastKey != null) {
                    tokenMap.put(lastKey, tokenMap.get(lastKey) + TOKEN_SEPARATOR + token);
                }
                continue;
            }
            lastKey = token.substring(0, separatorIndex).trim().toLowerCase();
            tokenMap.put(lastKey, token.substring(separatorIndex + 1).trim());
        }
        return tokenMap;
    }
}
