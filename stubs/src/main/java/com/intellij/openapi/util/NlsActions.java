// Stand-in for the IDE platform's NlsActions annotations.
package com.intellij.openapi.util;

public final class NlsActions {
    private NlsActions() {
    }

    public @interface ActionText {
    }
}
