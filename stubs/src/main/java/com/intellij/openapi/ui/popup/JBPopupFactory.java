// Stand-in for the IDE platform's JBPopupFactory.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public final class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferredFocusComponent) {
        return new ComponentPopupBuilder(content, preferredFocusComponent);
    }
}
