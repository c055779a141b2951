// Stand-in for the IDE platform's ApplicationInfo: the stand-in IDE's own version and build.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

public final class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public BuildNumber getBuild() {
        // A fixed build here; the platform reports the running IDE's own build.
        return new BuildNumber("SI-1.0");
    }

    public String getStrictVersion() {
        return "1.0.0";
    }
}
