// Stand-in for the IDE platform's AnAction.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public abstract void actionPerformed(AnActionEvent e);
}
