// Stand-in for the IDE platform's SeparatorComponent.
package com.intellij.ui;

import javax.swing.JSeparator;

public class SeparatorComponent extends JSeparator {
}
