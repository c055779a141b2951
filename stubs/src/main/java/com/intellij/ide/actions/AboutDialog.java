// Stand-in for the IDE platform's AboutDialog: only its text, no window.
package com.intellij.ide.actions;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;

public class AboutDialog {
    /**
     * Builds no window, and the project argument is ignored.
     */
    public AboutDialog(Project project) {
    }

    public String getExtendedAboutText() {
        ApplicationInfo info = ApplicationInfo.getInstance();
        return "Stand-in IDE " + info.getStrictVersion() + ", build " + info.getBuild().asString()
                + "\nRuntime: " + System.getProperty("java.runtime.version") + "\nOS: " + System.getProperty("os.name");
    }
}
