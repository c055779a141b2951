// Stand-in for the IDE platform's DumbService: the stand-in does no indexing, so a project is smart once open.
package com.intellij.openapi.project;

import javax.swing.SwingUtilities;

public final class DumbService {
    private DumbService() {
    }

    public static DumbService getInstance(Project project) {
        // A new object for every call, while the platform keeps one per project.
        return new DumbService();
    }

    public void smartInvokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }
}
