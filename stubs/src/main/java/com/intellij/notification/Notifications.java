// Stand-in for the IDE platform's Notifications: prints each notification and shows it in a small window with its actions.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.wm.WindowManager;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public interface Notifications {
    final class Bus {
        /** Host side: every notification shown. */
        public static final List<Notification> shown = new CopyOnWriteArrayList<>();

        private Bus() {
        }

        public static void notify(Notification notification) {
            shown.add(notification);
            System.out.println("Notification: " + notification.getTitle() + ": " + notification.getContent());
            if (GraphicsEnvironment.isHeadless()) {
                return;
            }
            SwingUtilities.invokeLater(() -> {
                JDialog window = new JDialog(WindowManager.getInstance().frame, notification.getTitle());
                window.add(new JLabel(notification.getContent()), BorderLayout.CENTER);
                JPanel buttons = new JPanel();
                for (AnAction action : notification.getActions()) {
                    JButton button = new JButton(action.getTemplatePresentation().getText());
                    // Actions get an event with a null project here, while the platform passes an
                    // event carrying the notification's context.
                    button.addActionListener(e -> action.actionPerformed(new AnActionEvent(null)));
                    buttons.add(button);
                }
                window.add(buttons, BorderLayout.SOUTH);
                window.pack();
                window.setVisible(true);
            });
        }
    }
}
