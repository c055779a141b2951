// Stand-in for the IDE platform's AbstractMessage: one fatal error in the MessagePool.
package com.intellij.diagnostic;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Concrete here, whereas the platform's AbstractMessage is abstract.
 */
public class AbstractMessage {
    private final Throwable throwable;
    private volatile boolean read;
    /** Host side: sent through an error handler. */
    public volatile boolean submitted;

    public AbstractMessage(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getThrowableText() {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
