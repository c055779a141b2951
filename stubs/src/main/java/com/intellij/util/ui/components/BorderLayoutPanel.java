// Stand-in for the IDE platform's BorderLayoutPanel.
package com.intellij.util.ui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A JPanel with a BorderLayout whose add and with methods return this, so calls can chain; a
 * preferred width or height below zero keeps the layout's own size.
 */
public class BorderLayoutPanel extends JPanel {
    private int preferredWidth = -1;
    private int preferredHeight = -1;

    public BorderLayoutPanel() {
        super(new BorderLayout());
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return new Dimension(preferredWidth < 0 ? size.width : preferredWidth, preferredHeight < 0 ? size.height : preferredHeight);
    }

    public BorderLayoutPanel withPreferredWidth(int width) {
        preferredWidth = width;
        return this;
    }

    public BorderLayoutPanel withPreferredHeight(int height) {
        preferredHeight = height;
        return this;
    }

    public BorderLayoutPanel withBackground(Color background) {
        setBackground(background);
        return this;
    }

    public BorderLayoutPanel addToTop(Component component) {
        add(component, BorderLayout.NORTH);
        return this;
    }

    public BorderLayoutPanel addToBottom(Component component) {
        add(component, BorderLayout.SOUTH);
        return this;
    }

    public BorderLayoutPanel addToLeft(Component component) {
        add(component, BorderLayout.WEST);
        return this;
    }

    public BorderLayoutPanel addToRight(Component component) {
        add(component, BorderLayout.EAST);
        return this;
    }

    public BorderLayoutPanel addToCenter(Component component) {
        add(component, BorderLayout.CENTER);
        return this;
    }
}
