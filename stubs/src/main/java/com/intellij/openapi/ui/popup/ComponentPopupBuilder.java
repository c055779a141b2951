// Stand-in for the IDE platform's ComponentPopupBuilder; the stand-in's popups keep only the cancel options.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public final class ComponentPopupBuilder {
    private final JComponent content;
    private final JComponent preferredFocus;
    private boolean cancelKey;
    private boolean cancelOnClickOutside;
    private boolean cancelOnOtherWindowOpen;

    ComponentPopupBuilder(JComponent content, JComponent preferredFocus) {
        this.content = content;
        this.preferredFocus = preferredFocus;
    }

    /**
     * This setter and the six after it ignore their argument and change nothing, while the
     * platform's builder applies each one to the popup.
     */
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
        cancelKey = value;
        return this;
    }

    public ComponentPopupBuilder setCancelOnClickOutside(boolean value) {
        cancelOnClickOutside = value;
        return this;
    }

    public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean value) {
        cancelOnOtherWindowOpen = value;
        return this;
    }

    public JBPopup createPopup() {
        return new JBPopup(content, preferredFocus, cancelKey, cancelOnClickOutside, cancelOnOtherWindowOpen);
    }
}
