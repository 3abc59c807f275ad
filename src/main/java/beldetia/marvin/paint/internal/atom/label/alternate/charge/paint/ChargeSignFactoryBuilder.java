/*
 * Builds the outline of a charge sign as one `Area`, ready to be filled at any place. The chained
 * `with` setters only store values, and `createChargeShape` reads them all when it is called. The
 * font must therefore be set before any non-zero charge is built. The sign and any digits come
 * from the font's glyph outlines, and a ring, if wanted, is added as a stroked outline.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.charge.paint;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Builds the outline of a charge sign ("+", "&minus;", "2+", "3&minus;" ...) as an area at the origin, optionally with
 * the sign in a circle.
 */
public class ChargeSignFactoryBuilder {

    private static final String MINUS = "\u2212";

    private int charge;
    private Font font;
    /**
     * The default render context has an identity transform, with antialiasing and fractional
     * metrics on; it sizes the glyph outlines when no context is set.
     */
    private FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);
    private boolean circle;

    public ChargeSignFactoryBuilder withCharge(int charge) {
        this.charge = charge;
        return this;
    }

    public ChargeSignFactoryBuilder withFont(Font font) {
        this.font = font;
        return this;
    }

    public ChargeSignFactoryBuilder withFontRenderContext(FontRenderContext fontRenderContext) {
        this.fontRenderContext = fontRenderContext;
        return this;
    }

    public ChargeSignFactoryBuilder withCircle(boolean circle) {
        this.circle = circle;
        return this;
    }

    /**
     * @return the charge sign, or an empty area for zero charge
     */
    public Area createChargeShape() {
        if (charge == 0) {
            return new Area();
        }
        // A negative charge uses the Unicode minus when the font has a glyph for it, and falls
        // back to the ASCII hyphen otherwise.
        String sign = charge > 0 ? "+" : (font.canDisplay(MINUS.charAt(0)) ? MINUS : "-");
        Area signArea = textArea(sign);
        if (circle) {
            Rectangle2D b = signArea.getBounds2D();
            // The ring clears the sign's larger side by an eighth of the font size. For example, a
            // 10×10 sign in a 16-point font gives r = 5 + 2 = 7.
            double r = 0.5 * Math.max(b.getWidth(), b.getHeight()) + font.getSize2D() / 8.0;
            Ellipse2D ring = new Ellipse2D.Double(b.getCenterX() - r, b.getCenterY() - r, 2 * r, 2 * r);
            // Only the stroked outline of the ellipse is added, so the result is a ring rather
            // than a filled disc that would cover the sign.
            signArea.add(new Area(new BasicStroke(font.getSize2D() / 14.0f).createStrokedShape(ring)));
        }
        if (Math.abs(charge) == 1) {
            return signArea;
        }
        // Only the magnitude is written, because the sign already shows the polarity.
        Area number = textArea(String.valueOf(Math.abs(charge)));
        double gap = font.getSize2D() / 10.0;
        // This shift moves the sign (and ring) so that its left edge sits one gap to the right of
        // the number. For example, with number maxX 20, a 16-point font (gap 1.6) and sign minX 1,
        // the shift is 20.6 and the sign starts at 21.6.
        double shift = number.getBounds2D().getMaxX() + gap - signArea.getBounds2D().getMinX();
        number.add(signArea.createTransformedArea(AffineTransform.getTranslateInstance(shift, 0)));
        return number;
    }

    private Area textArea(String text) {
        // The glyph outline has its baseline at y = 0 and starts near x = 0.
        return new Area(font.createGlyphVector(fontRenderContext, text).getOutline());
    }
}
