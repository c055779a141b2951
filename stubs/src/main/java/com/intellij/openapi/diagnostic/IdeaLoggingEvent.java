// Stand-in for the IDE platform's IdeaLoggingEvent.
package com.intellij.openapi.diagnostic;

import com.intellij.diagnostic.AbstractMessage;

public class IdeaLoggingEvent {
    private final Throwable throwable;

    /**
     * No message argument, unlike the platform.
     */
    public IdeaLoggingEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getThrowableText() {
        return new AbstractMessage(throwable).getThrowableText();
    }
}
