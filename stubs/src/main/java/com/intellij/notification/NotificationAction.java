// Stand-in for the IDE platform's NotificationAction.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {
    public static NotificationAction createSimple(String text, Runnable action) {
        NotificationAction notificationAction = new NotificationAction() {
            @Override
            public void actionPerformed(AnActionEvent e) {
                action.run();
            }
        };
        notificationAction.getTemplatePresentation().setText(text);
        return notificationAction;
    }
}
