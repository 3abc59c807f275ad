package beldetia.marvin.paint.internal;

import java.awt.Graphics2D;

/**
 * Draws a plain string at a baseline point.
 */
public interface StringPainter {

    /**
     * x and y give the start of the baseline in integer screen pixels.
     */
    void drawString(Graphics2D g, String s, int x, int y);
}
