// Stand-in for the IDE platform's NotificationGroup.
package com.intellij.notification;

public class NotificationGroup {
    public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault) {
    }

    /**
     * Type and listener are ignored here, unlike the platform.
     */
    public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
        return new Notification(title, content);
    }
}
