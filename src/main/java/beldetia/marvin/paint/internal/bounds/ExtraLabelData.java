/*
 * Holds one extra label to paint as three values: the TeX configuration that lays out its text,
 * the point its text is centred on, and its colour. It is filled in by
 * `MoleculeBoundProvider.calculateExtraLabelsToPaint`.
 */
package beldetia.marvin.paint.internal.bounds;

import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * An extra atom label to paint: its text configuration, location (centre) and colour.
 */
public class ExtraLabelData {

    private final TeXGraphicsConfiguration config;
    private final Point2D location;
    private final Color color;

    /**
     * The references are kept as given; the location point is not copied.
     */
    public ExtraLabelData(TeXGraphicsConfiguration config, Point2D location, Color color) {
        this.config = config;
        this.location = location;
        this.color = color;
    }

    public TeXGraphicsConfiguration getConfig() {
        return config;
    }

    public Point2D getLocation() {
        return location;
    }

    public Color getColor() {
        return color;
    }
}
