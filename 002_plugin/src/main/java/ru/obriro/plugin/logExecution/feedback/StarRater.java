/*
 * Draws count stars side by side, each in a STAR_SIZE square, and fills the first few of them.
 * Pointer moves set hovered, leaving sets it back to 0, and a click sets selection and then calls
 * every StarListener with it. Painting fills hovered stars while hovered is above 0, and the
 * selected ones otherwise.
 */
package ru.obriro.plugin.logExecution.feedback;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * A row of stars. Hovering lights the stars up to the pointer; a click selects that many stars and
 * tells the listeners.
 */
public class StarRater extends JComponent {

    private static final int STAR_SIZE = 24;

    public interface StarListener {
        void handleSelection(int selection);
    }

    private final int count;
    private int selection;
    /**
     * Stars lit while the pointer is over the component; 0 shows the selection.
     */
    private int hovered;
    /**
     * Copy on write lets a listener add another listener while handleSelection runs, without a
     * ConcurrentModificationException.
     */
    private final List<StarListener> listeners = new CopyOnWriteArrayList<>();

    public StarRater(int count, int selection, int hovered) {
        this.count = count;
        this.selection = selection;
        this.hovered = hovered;
        // Five stars, for example, ask for 120 by 24 pixels.
        setPreferredSize(new Dimension(count * STAR_SIZE, STAR_SIZE));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                StarRater.this.hovered = starAt(e.getX());
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                StarRater.this.hovered = 0;
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                StarRater.this.selection = starAt(e.getX());
                repaint();
                // Listeners get the new selection after the repaint request, one by one in the
                // order they were added.
                listeners.forEach(listener -> listener.handleSelection(StarRater.this.selection));
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * The star under x, counted from 1 and kept within 1..count.
     */
    private int starAt(int x) {
        // x/STAR_SIZE+1 numbers the stars from 1: with 5 stars, x 84 gives 84/24+1 = 4, and x 130
        // gives 6, which is clamped to 5.
        return Math.max(1, Math.min(count, x / STAR_SIZE + 1));
    }

    public int getSelection() {
        return selection;
    }

    public void addStarListener(StarListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Drawing on a copy keeps the antialiasing hint off the caller's Graphics; the copy is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int lit = hovered > 0 ? hovered : selection;
        for (int i = 0; i < count; i++) {
            Polygon star = new Polygon();
            for (int p = 0; p < 10; p++) {
                // The ten points alternate between an outer radius of 11 and an inner one of 3.8,
                // stepping 36 degrees from the top around the centre of star i.
                double radius = (p % 2 == 0 ? STAR_SIZE / 2.0 : STAR_SIZE / 5.0) - 1;
                double angle = Math.PI * p / 5 - Math.PI / 2;
                star.addPoint((int) (i * STAR_SIZE + STAR_SIZE / 2.0 + radius * Math.cos(angle)),
                        (int) (STAR_SIZE / 2.0 + radius * Math.sin(angle)));
            }
            g2.setColor(i < lit ? new Color(0xF5B301) : Color.GRAY);
            if (i < lit) {
                g2.fillPolygon(star);
            } else {
                g2.drawPolygon(star);
            }
        }
        g2.dispose();
    }
}
