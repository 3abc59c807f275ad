/*
 * Static helpers that draw markers, red by default, onto an AWT Graphics for visual debugging:
 * filled squares at points, outlined ovals and the bounding rectangles of Areas. Each helper
 * restores the caller's drawing color before returning, so calls can be mixed into normal
 * painting.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.DPoint3;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

public class DebugShape {

    private static final int DEFAULT_DEBUG_WIDTH = 5;
    private static final Color DEFAULT_DEBUG_COLOR = Color.RED;

    public static void debugPoint(Graphics graphics, DPoint3 point) {
        debugPoint(graphics, point, DEFAULT_DEBUG_WIDTH, DEFAULT_DEBUG_COLOR);
    }

    public static void debugPoint(Graphics graphics, DPoint3 point, int width) {
        debugPoint(graphics, point, width, DEFAULT_DEBUG_COLOR);
    }

    /**
     * Centres a width-sized square on the point; width 5 at (10,10) starts at (8,8) because 5 / 2
     * truncates to 2.
     */
    public static void debugPoint(Graphics graphics, Point point, int width, Color color) {
        Color originalColor = graphics.getColor();
        graphics.setColor(color);
        graphics.drawRect(point.x - width / 2, point.y - width / 2, width, width);
        graphics.fillRect(point.x - width / 2, point.y - width / 2, width, width);
        graphics.setColor(originalColor);
    }

    /**
     * Coordinates are truncated to int before centring, so (10.9, 10.9) is treated as (10, 10).
     */
    public static void debugPoint(Graphics graphics, DPoint3 point, int width, Color color) {
        Color originalColor = graphics.getColor();
        graphics.setColor(color);
        graphics.drawRect((int) point.x - width / 2, (int) point.y - width / 2, width, width);
        graphics.fillRect((int) point.x - width / 2, (int) point.y - width / 2, width, width);
        graphics.setColor(originalColor);
    }

    public static void debugEllipse(Graphics graphics, DPoint3 point, int width, int height) {
        debugEllipse(graphics, point, width, height, DEFAULT_DEBUG_COLOR);
    }

    /**
     * Unlike debugPoint, the point is the oval's top-left corner, not its centre.
     */
    public static void debugEllipse(Graphics graphics, DPoint3 point, int width, int height, Color color) {
        Color originalColor = graphics.getColor();
        graphics.setColor(color);
        graphics.drawOval((int) point.x, (int) point.y, width, height);
        graphics.setColor(originalColor);
    }

    /**
     * Only the Area's integer bounding rectangle is outlined, not its actual shape.
     */
    public static void debugArea(Graphics graphics, Area atomArea) {
        Color originalColor = graphics.getColor();
        Rectangle bounds = atomArea.getBounds();
        graphics.setColor(DEFAULT_DEBUG_COLOR);
        graphics.drawRect((int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth(), (int) bounds.getHeight());
        graphics.setColor(originalColor);
    }

    /**
     * Adds a filled square whose top-left corner sits on the bounds' top-left corner, uncentred
     * unlike debugPoint; the color is saved before debugArea runs, and debugArea also restores its
     * own.
     */
    public static void debugAreaWithLocation(Graphics graphics, Area atomArea) {
        Color originalColor = graphics.getColor();
        debugArea(graphics, atomArea);
        Rectangle bounds = atomArea.getBounds();
        Point location = bounds.getLocation();
        graphics.setColor(DEFAULT_DEBUG_COLOR);
        graphics.drawRect(location.x, location.y, DEFAULT_DEBUG_WIDTH, DEFAULT_DEBUG_WIDTH);
        graphics.fillRect(location.x, location.y, DEFAULT_DEBUG_WIDTH, DEFAULT_DEBUG_WIDTH);
        graphics.setColor(originalColor);
    }

}
