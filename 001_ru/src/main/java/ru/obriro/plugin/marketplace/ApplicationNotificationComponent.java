/*
 * Shows a sticky information balloon each time this application component is initialized, giving
 * the plugin manager URL in use and an action that opens the marketplace URL settings page. The
 * notification, with its action, is fully built before it is posted on the message bus.
 */
package ru.obriro.plugin.marketplace;

import com.intellij.ide.plugins.marketplace.utils.MarketplaceUrls;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.options.ShowSettingsUtil;

/**
 * Component that shows a notification with the plugin manager URL and an action opening the settings
 */
public class ApplicationNotificationComponent implements ApplicationComponent {
  @Override
  public void initComponent() {
    // Sticky balloons stay on screen until the user dismisses them, and the true flag also logs
    // them to the event log.
    NotificationGroup group = new NotificationGroup("app.level.group",
                                                    NotificationDisplayType.STICKY_BALLOON,
                                                    true);
    // The body reads as '<plugin manager URL> - <localized hint>', and the listener opens links
    // clicked in the body without expiring the notification.
    Notification notification = group.createNotification(MyBundle.message("notification.header"),
                                                         "%s - %s".formatted(MarketplaceUrls.getPluginManagerUrl(),
                                                                             MyBundle.message("settings.message.notification")),
                                                         NotificationType.INFORMATION,
                                                         new NotificationListener.UrlOpeningListener(false));
    // A null project opens the application-level settings dialog, pointed at the marketplace URL
    // configurable.
    notification.addAction(NotificationAction.createSimple(MyBundle.message("notification.action.text"),
                                                           () -> ShowSettingsUtil.getInstance().
                                                             showSettingsDialog(null, MarketplaceUrlSettingsConfigurable.class)));
    Notifications.Bus.notify(notification);
  }
}
