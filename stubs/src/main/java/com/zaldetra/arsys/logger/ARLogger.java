/*
 * Stand-in for the server's client logger library (not available here): a named logger that owns its own
 * log4j LoggerContext, which callers configure and start.
 */
package com.zaldetra.arsys.logger;

import org.apache.logging.log4j.core.LoggerContext;

public class ARLogger {

    private final LoggerContext loggerContext;

    public ARLogger(String name) {
        this.loggerContext = new LoggerContext(name);
    }

    public LoggerContext getLoggerContext() {
        return loggerContext;
    }
}
