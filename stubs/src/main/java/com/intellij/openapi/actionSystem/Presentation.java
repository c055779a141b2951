// Stand-in for the IDE platform's Presentation.
package com.intellij.openapi.actionSystem;

public final class Presentation {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
