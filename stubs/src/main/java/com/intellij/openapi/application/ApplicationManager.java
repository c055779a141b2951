// Stand-in for the IDE platform's ApplicationManager.
package com.intellij.openapi.application;

public final class ApplicationManager {
    private static volatile Application application = new Application();

    private ApplicationManager() {
    }

    public static Application getApplication() {
        return application;
    }

    /** Host side: a new start of the IDE gets a new application. */
    public static void setApplication(Application newApplication) {
        application = newApplication;
    }
}
