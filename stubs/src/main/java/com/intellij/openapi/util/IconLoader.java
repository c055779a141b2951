// Stand-in for the IDE platform's IconLoader: the caller's resource must exist; SVG is not rendered, it is drawn blank.
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class IconLoader {
    private IconLoader() {
    }

    public static Icon getIcon(String path) {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        if (caller.getResource(path) == null) {
            throw new IllegalStateException("Icon not found: " + path);
        }
        // Always 16 by 16 here; the platform takes an icon's size from its image.
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }
        };
    }
}
