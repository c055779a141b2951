// Stand-in for the IDE platform's Task: run() goes to a pooled thread, onSuccess() back to the event thread.
package com.intellij.openapi.progress;

import com.intellij.diagnostic.MessagePool;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;

public abstract class Task {
    /** The stand-in shows no progress, so the project and title are not kept. */
    protected Task(Project project, String title) {
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    /** A task that throws is reported to the MessagePool. */
    void runInBackground() {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                run(new ProgressIndicator() {
                });
                SwingUtilities.invokeLater(this::onSuccess);
            } catch (Throwable e) {
                MessagePool.getInstance().addIdeFatalMessage(e);
            }
            return null;
        });
    }

    public abstract void queue();

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            super(project, title);
        }

        /** Started from the event thread, after the event that queued it. */
        @Override
        public void queue() {
            SwingUtilities.invokeLater(this::runInBackground);
        }
    }

    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }

        @Override
        public void queue() {
            runInBackground();
        }
    }
}
