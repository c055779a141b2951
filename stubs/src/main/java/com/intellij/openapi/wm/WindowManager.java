// Stand-in for the IDE platform's WindowManager: the stand-in IDE has one frame.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Window;

public final class WindowManager {
    private static final WindowManager INSTANCE = new WindowManager();
    /** Host side: the stand-in IDE's main frame, null without a display. */
    public volatile Window frame;

    public static WindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Project ignored here; the platform uses it.
     */
    public Window suggestParentWindow(Project project) {
        return frame;
    }
}
