// Stand-in for the IDE platform's AppLifecycleListener.
package com.intellij.ide;

import com.intellij.util.messages.Topic;

import java.util.List;

public interface AppLifecycleListener {
    Topic<AppLifecycleListener> TOPIC = Topic.create("Application lifecycle notifications", AppLifecycleListener.class);

    default void appFrameCreated(List<String> commandLineArgs) {
    }

    default void appWillBeClosed(boolean isRestart) {
    }

    default void appClosing() {
    }
}
