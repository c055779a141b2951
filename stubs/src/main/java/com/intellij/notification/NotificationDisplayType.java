// Stand-in for the IDE platform's NotificationDisplayType.
package com.intellij.notification;

public enum NotificationDisplayType {
    STICKY_BALLOON
}
