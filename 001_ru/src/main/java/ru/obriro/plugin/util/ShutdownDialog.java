/*
 * Shows a three-button restart question and acts on the answer: the first button restarts the
 * application and the second exits it.
 */
package ru.obriro.plugin.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;

/**
 * Asks whether to restart or shut down the IDE now so that staged changes (plugins, VM options) apply. Cancel
 * leaves the IDE running.
 */
public final class ShutdownDialog {
    private ShutdownDialog() {
    }

    public static void shutdownOrRestartApp() {
        int answer = Messages.showYesNoCancelDialog(
                "The changes take effect after the IDE restarts. Restart the IDE now or shut it down?",
                "Restart Required", "Restart", "Shut Down", "Cancel", Messages.getQuestionIcon());
        // Only YES and NO act; every other returned value, Cancel included, falls through both
        // branches.
        if (answer == Messages.YES) {
            ApplicationManager.getApplication().restart();
        } else if (answer == Messages.NO) {
            ApplicationManager.getApplication().exit();
        }
    }
}
