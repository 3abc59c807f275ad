/*
 * Derives a small and a bold font from one base font and measures text in them with a single
 * render context. `getFont(FontType)` picks one of the three fonts, and the metric methods measure
 * through that choice. Line metrics of a null or empty string are taken from a placeholder, so
 * they always describe a real line.
 */
package beldetia.marvin.paint.internal.fontsettings;

import beldetia.common.util.tex.FontType;

import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * The normal, small and bold fonts of one painting scale, with the measures of strings in them.
 */
public class FontSettings {

    /** Size of the small font (sub- and superscripts, charges) relative to the normal one. */
    public static final float SMALL_FONT_RATIO = 0.7f;

    private static final String MEASURED_WHEN_NO_TEXT = "X";

    private final Font font;
    private final Font smallFont;
    private final Font boldFont;
    private final FontRenderContext fontRenderContext;

    public FontSettings(Font font, FontRenderContext fontRenderContext) {
        this.font = font;
        // The small font has the same face at 0.7 of the size; for example, 20 points becomes 14.
        this.smallFont = font.deriveFont(font.getSize2D() * SMALL_FONT_RATIO);
        // The bold font keeps the base size.
        this.boldFont = font.deriveFont(Font.BOLD);
        // Without a given context, one with an identity transform, antialiasing and fractional
        // metrics is used.
        this.fontRenderContext = fontRenderContext != null ? fontRenderContext
                : new FontRenderContext(new AffineTransform(), RenderingHints.VALUE_TEXT_ANTIALIAS_ON,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public Font getFont() {
        return font;
    }

    public Font getSmallFont() {
        return smallFont;
    }

    public Font getBoldFont() {
        return boldFont;
    }

    public Font getFont(FontType type) {
        switch (type) {
            case Small:
                return smallFont;
            case Bold:
                return boldFont;
            default:
                // Every other type, the normal one included, gets the base font.
                return font;
        }
    }

    public FontRenderContext getFontRenderContext() {
        return fontRenderContext;
    }

    public float getAscent(String s, FontType type) {
        return getLineMetrics(s, type).getAscent();
    }

    public float getDescent(String s, FontType type) {
        return getLineMetrics(s, type).getDescent();
    }

    public float getHeight(String s, FontType type) {
        return getLineMetrics(s, type).getHeight();
    }

    public Rectangle2D getBounds(String s, FontType type) {
        // Unlike the line metrics, the bounds are of the string itself, with no placeholder.
        return getFont(type).getStringBounds(s, fontRenderContext);
    }

    private LineMetrics getLineMetrics(String s, FontType type) {
        // For example, an empty string is measured as "X", so ascent and height are not zero.
        String text = (s == null || s.isEmpty()) ? MEASURED_WHEN_NO_TEXT : s;
        return getFont(type).getLineMetrics(text, fontRenderContext);
    }
}
