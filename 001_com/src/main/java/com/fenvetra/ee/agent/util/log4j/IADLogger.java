package com.fenvetra.ee.agent.util.log4j;

import com.fenvetra.ee.util.logging.ILogger;

/**
 * A named agent logger whose level and additivity can be changed at run time.
 */
public interface IADLogger extends ILogger {

    String getName();

    void setLevel(ADLevel level);

    ADLevel getLevel();

    void setAdditivity(boolean additivity);
}
