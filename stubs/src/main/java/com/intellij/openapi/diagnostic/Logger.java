// Stand-in for the IDE platform's Logger: writes through SLF4J.
package com.intellij.openapi.diagnostic;

import org.slf4j.LoggerFactory;

public final class Logger {
    private final org.slf4j.Logger log;

    private Logger(org.slf4j.Logger log) {
        this.log = log;
    }

    public static Logger getInstance(Class<?> owner) {
        return new Logger(LoggerFactory.getLogger(owner));
    }

    public void info(String message) {
        log.info(message);
    }

    public void warn(String message) {
        log.warn(message);
    }

    public void warn(String message, Throwable throwable) {
        log.warn(message, throwable);
    }
}
