// Stand-in for the IDE platform's SystemInfo.
package com.intellij.openapi.util;

public final class SystemInfo {
    private static final String OS = System.getProperty("os.name").toLowerCase(java.util.Locale.ROOT);
    public static final boolean isWindows = OS.startsWith("windows");
    public static final boolean isMac = OS.startsWith("mac");

    private SystemInfo() {
    }
}
