/*
 * Draws an R-group attachment mark as a wavy line, using a round-capped stroke of the
 * constructor's thickness.
 */
package beldetia.marvin.paint.internal;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Path2D;

/**
 * Paints wavy lines (R-group attachment marks) of a given thickness.
 */
public class LinePainter {

    private static final int WAVES = 4;

    private final double thickness;

    public LinePainter(double thickness) {
        this.thickness = thickness;
    }

    /**
     * Paints a wavy line of half waves between the two points, in the current colour.
     */
    public void paintWavyLine(Graphics2D g, Point p1, Point p2) {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double length = Math.hypot(dx, dy);
        // A zero-length line has no direction, and dividing by the length would give NaN normals.
        if (length == 0.0) {
            return;
        }
        // The amplitude is one eighth of the length, and each control point sits twice that far
        // from the line, so each curve peaks one amplitude off it. For an 80-pixel line this gives
        // 8 half waves of 10 pixels, control points 20 pixels out and peaks 10 pixels out.
        double amplitude = length / (2.0 * WAVES);
        double nx = -dy / length * amplitude;
        double ny = dx / length * amplitude;
        Path2D path = new Path2D.Double();
        path.moveTo(p1.x, p1.y);
        int halfWaves = 2 * WAVES;
        for (int i = 0; i < halfWaves; i++) {
            double side = (i % 2 == 0) ? 1.0 : -1.0;
            double cx = p1.x + dx * (i + 0.5) / halfWaves + side * nx * 2.0;
            double cy = p1.y + dy * (i + 0.5) / halfWaves + side * ny * 2.0;
            path.quadTo(cx, cy, p1.x + dx * (i + 1) / halfWaves, p1.y + dy * (i + 1) / halfWaves);
        }
        Stroke old = g.getStroke();
        g.setStroke(new BasicStroke((float) thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(path);
        // Restoring the old stroke keeps later painting on the same Graphics2D unaffected.
        g.setStroke(old);
    }
}
