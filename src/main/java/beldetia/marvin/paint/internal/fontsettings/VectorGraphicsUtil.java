package beldetia.marvin.paint.internal.fontsettings;

import java.awt.Graphics2D;

/**
 * Tells vector (PDF) graphics from raster graphics.
 */
public final class VectorGraphicsUtil {

    private VectorGraphicsUtil() {
    }

    public static boolean isPDFGraphics(Graphics2D g) {
        // Any class whose name contains "pdf", in any case, counts as vector graphics. A null
        // graphics is not PDF.
        return g != null && g.getClass().getName().toLowerCase().contains("pdf");
    }
}
