package beldetia.marvin.paint.internal.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Java2D helpers of the painters: antialiasing and the depth fog of 3D pictures.
 */
public final class GraphicsUtil {

    private GraphicsUtil() {
    }

    public static void setAntialias(Graphics2D g, boolean on) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                on ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    /**
     * Sets the colour fogged by the depth <code>z</code> within [minZ, maxZ].
     */
    public static void setColor(Graphics2D g, Color color, Color background, double z, double minZ, double maxZ,
                                double fog) {
        g.setColor(applyFog(color, background, calcFogFactor(z, minZ, maxZ, fog)));
    }

    /**
     * @return the colour blended towards the background by the factor (0 keeps it, 1 gives the background)
     */
    public static Color applyFog(Color color, Color background, double factor) {
        if (factor <= 0.0 || background == null) {
            return color;
        }
        double f = Math.min(factor, 1.0);
        return new Color(blend(color.getRed(), background.getRed(), f),
                blend(color.getGreen(), background.getGreen(), f),
                blend(color.getBlue(), background.getBlue(), f), color.getAlpha());
    }

    private static int blend(int c, int bg, double f) {
        return (int) Math.round(c + (bg - c) * f);
    }

    /**
     * @return the fog factor at depth <code>z</code>: none at the front (minZ), <code>fog</code> at the back
     */
    public static double calcFogFactor(double z, double minZ, double maxZ, double fog) {
        if (maxZ - minZ <= 1e-6) {
            return 0.0;
        }
        return fog * (z - minZ) / (maxZ - minZ);
    }
}
