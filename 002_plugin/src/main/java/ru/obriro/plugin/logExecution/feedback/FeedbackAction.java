/*
 * IDE action labelled "Feedback..." that opens the feedback popup over the window suggested for
 * the event's project.
 */
package ru.obriro.plugin.logExecution.feedback;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.wm.WindowManager;

import java.awt.Window;

import org.jetbrains.annotations.NotNull;

public class FeedbackAction extends AnAction {
    public FeedbackAction() {
        getTemplatePresentation().setText("Feedback...");
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // FeedbackPopup centres itself inside this window's bounds.
        final Window parentWindow = WindowManager.getInstance().suggestParentWindow(e.getProject());
        FeedbackPopup.show(parentWindow);
    }
}
