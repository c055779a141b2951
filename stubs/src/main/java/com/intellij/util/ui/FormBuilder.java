// Stand-in for the IDE platform's FormBuilder: rows of label and component in a grid.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FormBuilder {
    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    public static FormBuilder createFormBuilder() {
        return new FormBuilder();
    }

    private FormBuilder add(JComponent component, int column, int width, double weighty, int topInset) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        c.gridwidth = width;
        c.weightx = column == 0 && width == 1 ? 0 : 1;
        c.weighty = weighty;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(topInset, 0, 0, 0);
        panel.add(component, c);
        return this;
    }

    /**
     * labelOnTop is ignored and the label always sits left of the component, where the platform
     * puts it above when true.
     */
    public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset, boolean labelOnTop) {
        add(label, 0, 1, 0, topInset).add(component, 1, 1, 0, topInset);
        row++;
        return this;
    }

    public FormBuilder addTooltip(String text) {
        add(new JLabel(text), 1, 1, 0, 0);
        row++;
        return this;
    }

    public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
        add(component, 0, 2, 1, topInset);
        row++;
        return this;
    }

    public JPanel getPanel() {
        return panel;
    }
}
