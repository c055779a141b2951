// Stand-in for the IDE platform's JBPopup: an undecorated window at a point.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public final class JBPopup {
    private final JComponent content;
    private final JComponent preferredFocus;
    private JDialog window;

    JBPopup(JComponent content, JComponent preferredFocus) {
        this.content = content;
        this.preferredFocus = preferredFocus;
    }

    public void show(RelativePoint point) {
        Window owner = point.getComponent() instanceof Window w ? w : SwingUtilities.getWindowAncestor(point.getComponent());
        window = new JDialog(owner);
        window.setUndecorated(true);
        window.add(content);
        window.pack();
        window.setLocation(point.getScreenPoint());
        window.setVisible(true);
        if (preferredFocus != null) {
            preferredFocus.requestFocusInWindow();
        }
    }

    public void cancel() {
        if (window != null) {
            window.dispose();
        }
    }
}
