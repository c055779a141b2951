// Stand-in for the IDE platform's Task: run() goes to a pooled thread, onSuccess() back to the event thread;
// a modal task's queue() returns once run() is done.
package com.intellij.openapi.progress;

import com.intellij.diagnostic.MessagePool;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public abstract class Task {
    /** The stand-in shows no progress, so the project and title are not kept. */
    protected Task(Project project, String title) {
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    /** A task that throws is reported to the MessagePool. */
    Future<?> runInBackground() {
        return ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                run(new ProgressIndicator() {
                });
                SwingUtilities.invokeLater(this::onSuccess);
            } catch (Throwable e) {
                // A failure goes straight to the MessagePool and onSuccess is skipped; the
                // platform's Task instead calls onThrowable, whose default logs the error.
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

        /** As a modal progress: the caller waits for run(); on the event thread, events are dispatched meanwhile. */
        @Override
        public void queue() {
            Future<?> task = runInBackground();
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                    task.get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                try {
                    return task.get();
                } finally {
                    SwingUtilities.invokeLater(loop::exit);
                }
            });
            loop.enter();
        }
    }
}
