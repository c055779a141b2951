// Stand-in for the IDE platform's message bus Topic.
package com.intellij.util.messages;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Pairs a display name with a listener class, and toString gives back that display name.
 */
public final class Topic<L> {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface AppLevel {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ProjectLevel {
    }

    private final String displayName;
    private final Class<L> listenerClass;

    private Topic(String displayName, Class<L> listenerClass) {
        this.displayName = displayName;
        this.listenerClass = listenerClass;
    }

    public static <L> Topic<L> create(String displayName, Class<L> listenerClass) {
        return new Topic<>(displayName, listenerClass);
    }

    public Class<L> getListenerClass() {
        return listenerClass;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
