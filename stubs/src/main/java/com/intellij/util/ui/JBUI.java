// Stand-in for the IDE platform's JBUI.
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class JBUI {
    private JBUI() {
    }

    public static final class Borders {
        private Borders() {
        }

        /**
         * No HiDPI scaling, unlike the platform.
         */
        public static Border empty(int offset) {
            return BorderFactory.createEmptyBorder(offset, offset, offset, offset);
        }
    }
}
