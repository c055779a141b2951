// Stand-in for the IDE platform's DataManager: a component's project is the one its window's root pane holds.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;

import java.awt.Component;

import javax.swing.JComponent;

public final class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /** Looks up the component's parents for a client property named after the key. */
    public DataContext getDataContext(Component component) {
        // Reads client properties up the parent chain; the platform asks data providers instead.
        return dataId -> {
            for (Component c = component; c != null; c = c.getParent()) {
                if (c instanceof JComponent jc && jc.getClientProperty(dataId) != null) {
                    return jc.getClientProperty(dataId);
                }
            }
            return null;
        };
    }

    /** Host side: the project of a window. */
    public static void registerProject(JComponent rootPane, Object project) {
        rootPane.putClientProperty(CommonDataKeys.PROJECT.getName(), project);
    }
}
