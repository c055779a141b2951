// Stand-in for the IDE platform's RelativePoint: a point relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;

public final class RelativePoint {
    private final Component component;
    private final Point point;

    public RelativePoint(Component component, Point point) {
        this.component = component;
        this.point = point;
    }

    public Component getComponent() {
        return component;
    }

    public Point getScreenPoint() {
        Point origin = component.getLocationOnScreen();
        return new Point(origin.x + point.x, origin.y + point.y);
    }
}
