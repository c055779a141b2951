// Stand-in for the IDE platform's UIUtil.
package com.intellij.util.ui;

import java.awt.Color;

import javax.swing.UIManager;

public final class UIUtil {
    private UIUtil() {
    }

    public static Color getPanelBackground() {
        return UIManager.getColor("Panel.background");
    }
}
