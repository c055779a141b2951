// Stand-in for the IDE platform's MessagePool: keeps the fatal errors and tells its listeners of each new one.
package com.intellij.diagnostic;

import com.intellij.openapi.application.ApplicationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessagePool {
    private final List<AbstractMessage> messages = new CopyOnWriteArrayList<>();
    private final List<MessagePoolListener> listeners = new CopyOnWriteArrayList<>();

    public static MessagePool getInstance() {
        return ApplicationManager.getApplication().getService(MessagePool.class);
    }

    public void addListener(MessagePoolListener listener) {
        listeners.add(listener);
    }

    /** Host side: code run by the IDE threw. */
    public void addIdeFatalMessage(Throwable throwable) {
        System.err.println("IDE fatal error: " + throwable);
        // There is no size cap here, unlike the platform's pool, which stops adding fatal errors
        // past a limit.
        messages.add(new AbstractMessage(throwable));
        listeners.forEach(MessagePoolListener::newEntryAdded);
    }

    public List<AbstractMessage> getFatalErrors(boolean includeReadMessages, boolean includeSubmittedMessages) {
        return messages.stream().filter(message -> includeReadMessages || !message.isRead())
                .filter(message -> includeSubmittedMessages || !message.submitted).toList();
    }
}
