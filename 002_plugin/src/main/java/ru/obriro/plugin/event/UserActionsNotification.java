/*
 * Message bus topic for user action events at project and application level; both notify overloads
 * are empty by default, so listeners override only the one they need.
 */
package ru.obriro.plugin.event;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

public interface UserActionsNotification {

    @Topic.ProjectLevel
    @Topic.AppLevel
    Topic<UserActionsNotification> TOPIC = Topic.create("User action notifications", UserActionsNotification.class);

    default void notify(@NotNull String eventId, String desc, Project project) {
    }

    default void notify(@NotNull String eventId, String desc)  {
    }
}
