/*
 * Mutable holder of the paint scale, a cached font settings object, the view corner, screen size,
 * a centring flag and the color collection.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;

import java.awt.Dimension;
import java.awt.geom.Point2D;

public class PaintSettings {
    
    private double scale;

    private transient FontSettings fontSettings = null;

    private final Point2D corner = new Point2D.Double(0.0, 0.0);
    private final Dimension screen = new Dimension(0, 0);
    private boolean centralized = false;
    private ColorCollection colors;

    public PaintSettings() {
        scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
    }

    /**
     * Stores the scale as given, without the 0.1 floor that setScale applies.
     */
    public PaintSettings(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        // Changes are ignored when the magnitudes differ by at most 1e-6, so 1.0 to -1.0 is no
        // change. Otherwise the scale is floored at 0.1 and the font settings are cleared, so
        // getFontSettings returns null until new ones are set.
        if (Math.abs(Math.abs(scale) - Math.abs(this.scale)) > 1.0E-6) {
            this.scale = Math.max(0.1, scale);
            fontSettings = null;
        }
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        this.fontSettings = fontSettings;
    }

    /**
     * Returns a copy, and setCorner copies values in, so no caller shares the stored point.
     */
    public Point2D getCorner() {
        return new Point2D.Double(corner.getX(), corner.getY());
    }

    public void setCorner(Point2D corner) {
        this.corner.setLocation(corner.getX(), corner.getY());
    }

    /**
     * Returns the internal Dimension itself, so changes to it alter these settings; setScreen
     * copies values instead.
     */
    public Dimension getScreen() {
        return screen;
    }

    public void setScreen(Dimension screen) {
        this.screen.setSize(screen.getWidth(), screen.getHeight());
    }

    public boolean isCentralized() {
        return centralized;
    }

    public void setCentralized(boolean centralized) {
        this.centralized = centralized;
    }

    public ColorCollection getColors() {
        return colors;
    }

    public void setColors(ColorCollection colors) {
        this.colors = colors;
    }

}
