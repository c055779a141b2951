// Stand-in for the IDE platform's ShowSettingsUtil: a settings dialog with OK, Apply and Cancel for one page.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final class ShowSettingsUtil {
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    /** The dialog is not modal, so the IDE and a test can drive it. */
    public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
        Configurable configurable;
        try {
            // Builds a new instance through the no-argument constructor; the platform instead
            // looks the class up among its registered configurables.
            var constructor = configurableClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            configurable = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JDialog dialog = new JDialog(WindowManager.getInstance().suggestParentWindow(project), "Settings: " + configurable.getDisplayName());
        dialog.add(configurable.createComponent(), BorderLayout.CENTER);
        configurable.reset();
        Runnable apply = () -> {
            if (configurable.isModified()) {
                configurable.apply();
                ApplicationManager.getApplication().saveSettings();
            }
        };
        Runnable close = () -> {
            dialog.dispose();
            configurable.disposeUIResources();
        };
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button("OK", () -> {
            apply.run();
            close.run();
        }));
        buttons.add(button("Cancel", close));
        buttons.add(button("Apply", apply));
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    private static JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        return button;
    }
}
