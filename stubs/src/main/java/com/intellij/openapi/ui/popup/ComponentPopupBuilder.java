// Stand-in for the IDE platform's ComponentPopupBuilder; the stand-in's popups ignore these options.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public final class ComponentPopupBuilder {
    private final JComponent content;
    private final JComponent preferredFocus;

    ComponentPopupBuilder(JComponent content, JComponent preferredFocus) {
        this.content = content;
        this.preferredFocus = preferredFocus;
    }

    public ComponentPopupBuilder setRequestFocus(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setFocusable(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setResizable(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setMovable(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setModalContext(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setShowShadow(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setShowBorder(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setCancelKeyEnabled(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setCancelOnClickOutside(boolean value) {
        return this;
    }

    public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean value) {
        return this;
    }

    public JBPopup createPopup() {
        return new JBPopup(content, preferredFocus);
    }
}
