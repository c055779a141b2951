// Stand-in for the IDE platform's IdeaLoggingEvent.
package com.intellij.openapi.diagnostic;

import com.intellij.diagnostic.AbstractMessage;

public class IdeaLoggingEvent {
    private final String message;
    private final Throwable throwable;

    public IdeaLoggingEvent(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public String getThrowableText() {
        return new AbstractMessage(throwable).getThrowableText();
    }
}
