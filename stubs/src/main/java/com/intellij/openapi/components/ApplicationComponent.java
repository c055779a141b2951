// Stand-in for the IDE platform's ApplicationComponent.
package com.intellij.openapi.components;

public interface ApplicationComponent {
    default void initComponent() {
    }
}
