// Stand-in for the IDE platform's BuildNumber.
package com.intellij.openapi.util;

public final class BuildNumber {
    private final String text;

    public BuildNumber(String text) {
        this.text = text;
    }

    public String asString() {
        return text;
    }
}
