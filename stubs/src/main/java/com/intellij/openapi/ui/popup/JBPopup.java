// Stand-in for the IDE platform's JBPopup: an undecorated window at a point, cancelled by Escape, by a click in its
// owner outside it, or by another window opening, as its builder asks.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class JBPopup {
    private final JComponent content;
    private final JComponent preferredFocus;
    private final boolean cancelKey;
    private final boolean cancelOnClickOutside;
    private final boolean cancelOnOtherWindowOpen;
    private JDialog window;
    private AWTEventListener canceller;

    JBPopup(JComponent content, JComponent preferredFocus, boolean cancelKey, boolean cancelOnClickOutside,
            boolean cancelOnOtherWindowOpen) {
        this.content = content;
        this.preferredFocus = preferredFocus;
        this.cancelKey = cancelKey;
        this.cancelOnClickOutside = cancelOnClickOutside;
        this.cancelOnOtherWindowOpen = cancelOnOtherWindowOpen;
    }

    public void show(RelativePoint point) {
        Window owner = windowOf(point.getComponent());
        window = new JDialog(owner);
        window.setUndecorated(true);
        window.add(content);
        window.pack();
        // Placed exactly at the point, even where part of it falls off the screen; the platform
        // moves a popup so that it fits the screen.
        window.setLocation(point.getScreenPoint());
        if (cancelKey) {
            window.getRootPane().registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        canceller = event -> {
            boolean clickInOwner = event instanceof MouseEvent mouse && mouse.getID() == MouseEvent.MOUSE_PRESSED
                    && windowOf(mouse.getComponent()) == owner;
            boolean otherWindowOpened = event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() != window;
            if (cancelOnClickOutside && clickInOwner || cancelOnOtherWindowOpen && otherWindowOpened) {
                cancel();
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(canceller, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
        window.setVisible(true);
        if (preferredFocus != null) {
            preferredFocus.requestFocusInWindow();
        }
    }

    private static Window windowOf(Component component) {
        return component instanceof Window w ? w : SwingUtilities.getWindowAncestor(component);
    }

    public void cancel() {
        if (window != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(canceller);
            window.dispose();
        }
    }
}
