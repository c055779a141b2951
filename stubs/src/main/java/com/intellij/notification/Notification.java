// Stand-in for the IDE platform's Notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Notification {
    private final String title;
    private final String content;
    private final List<AnAction> actions = new CopyOnWriteArrayList<>();

    /**
     * Package-private here, unlike the platform's public constructors with group id and type.
     */
    Notification(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public Notification addAction(AnAction action) {
        actions.add(action);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<AnAction> getActions() {
        return actions;
    }
}
