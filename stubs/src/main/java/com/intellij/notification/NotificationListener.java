// Stand-in for the IDE platform's NotificationListener; the stand-in's notifications hold no links.
package com.intellij.notification;

public interface NotificationListener {
    class UrlOpeningListener implements NotificationListener {
        public UrlOpeningListener(boolean expireNotification) {
        }
    }
}
