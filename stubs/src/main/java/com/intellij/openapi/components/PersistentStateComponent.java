// Stand-in for the IDE platform's PersistentStateComponent.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
