// Stand-in for the IDE platform's Strings.
package com.intellij.openapi.util.text;

public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
