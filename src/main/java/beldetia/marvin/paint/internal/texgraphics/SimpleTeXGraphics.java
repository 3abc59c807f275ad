/*
 * Lays out the runs of a parsed simple TeX document once, in the constructor, as pieces placed
 * along one baseline. Each piece has its own font, x offset and vertical shift. Width, ascent and
 * descent are gathered during that layout. The bounds and paint methods take the location as an
 * argument, while setLocation/getLocation only store a point for callers and do not affect
 * drawing.
 */
package beldetia.marvin.paint.internal.texgraphics;

import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of simple TeX laid out in the fonts of a {@link FontSettings}. Its location is the horizontal centre
 * and the top of the text.
 */
public class SimpleTeXGraphics {

    /** Baseline shift of subscripts and superscripts, relative to the normal font size. */
    private static final double SUBSCRIPT_SHIFT = 0.22;
    /**
     * Negative because screen y grows downward. With a 10-point font, superscripts rise by 4 and
     * subscripts drop by 2.2.
     */
    private static final double SUPERSCRIPT_SHIFT = -0.4;

    /**
     * Only returned by getSource; layout reads the document, not this string.
     */
    private final String source;
    private final List<Piece> pieces = new ArrayList<>();
    /**
     * Sum of the logical widths of all runs.
     */
    private double width;
    /**
     * Ascent and descent start from the normal font and only grow as shifted or larger runs are
     * added.
     */
    private double ascent;
    private double descent;
    private Point2D location = new Point2D.Double();

    public SimpleTeXGraphics(SimpleTeXDocument document, FontSettings fontSettings, String source) {
        this.source = source;
        layout(document, fontSettings);
    }

    private void layout(SimpleTeXDocument document, FontSettings fontSettings) {
        FontRenderContext frc = fontSettings.getFontRenderContext();
        double size = fontSettings.getFont().getSize2D();
        // Metrics of "X" in the normal font give a minimum line height, even when every run is
        // small or shifted.
        LineMetrics normal = fontSettings.getFont().getLineMetrics("X", frc);
        ascent = normal.getAscent();
        descent = normal.getDescent();
        double x = 0.0;
        for (SimpleTeXDocument.Run run : document.getRuns()) {
            int style = run.style;
            boolean script = (style & (SimpleTeXDocument.SUBSCRIPT | SimpleTeXDocument.SUPERSCRIPT)) != 0;
            // Scripts and SMALL runs use the small font; everything else uses the normal font.
            Font font = (script || (style & SimpleTeXDocument.SMALL) != 0)
                    ? fontSettings.getSmallFont() : fontSettings.getFont();
            int awtStyle = ((style & SimpleTeXDocument.BOLD) != 0 ? Font.BOLD : 0)
                    | ((style & SimpleTeXDocument.ITALIC) != 0 ? Font.ITALIC : 0);
            // Runs with neither bold nor italic keep the settings' font as it is.
            if (awtStyle != 0) {
                font = font.deriveFont(awtStyle);
            }
            double dy = 0.0;
            // A run with both script bits set is treated as a subscript.
            if ((style & SimpleTeXDocument.SUBSCRIPT) != 0) {
                dy = SUBSCRIPT_SHIFT * size;
            } else if ((style & SimpleTeXDocument.SUPERSCRIPT) != 0) {
                dy = SUPERSCRIPT_SHIFT * size;
            }
            GlyphVector glyphs = font.createGlyphVector(frc, run.text);
            LineMetrics metrics = font.getLineMetrics(run.text, frc);
            // Shifting a run up raises the needed ascent. A superscript run with ascent 6 and dy
            // -4 needs an ascent of 10.
            ascent = Math.max(ascent, metrics.getAscent() - dy);
            descent = Math.max(descent, metrics.getDescent() + dy);
            // Scripts are marked as off the baseline.
            Piece piece = new Piece(run.text, font, glyphs, x, dy, !script);
            pieces.add(piece);
            // Each run starts where the previous run's logical advance ends.
            x += glyphs.getLogicalBounds().getWidth();
        }
        width = x;
    }

    List<Piece> getPieces() {
        return pieces;
    }

    double getWidth() {
        return width;
    }

    double getAscent() {
        return ascent;
    }

    double getDescent() {
        return descent;
    }

    public String getSource() {
        return source;
    }

    public void setLocation(Point2D location) {
        this.location = location;
    }

    public Point2D getLocation() {
        return location;
    }

    /**
     * @param location horizontal centre and top of the text
     */
    public Rectangle getBounds(Point2D location) {
        return getBounds2D(location).getBounds();
    }

    public Rectangle2D getBounds2D(Point2D location) {
        // The location is the horizontal centre and top. A width of 30 at (100,50) spans x from 85
        // to 115, and y from 50 to 50 plus the ascent plus the descent.
        return new Rectangle2D.Double(location.getX() - width / 2.0, location.getY(), width, ascent + descent);
    }

    /**
     * Paints the text at <code>location</code> (horizontal centre and top), on a filled box if <code>bg</code> is
     * not null.
     */
    public void paintComponent(Point2D location, Graphics2D g, Color fg, Color bg) {
        // The background covers the whole layout box, not just the glyphs.
        if (bg != null) {
            g.setColor(bg);
            g.fill(getBounds2D(location));
        }
        // The baseline lies one ascent below the top.
        paint(g, location.getX() - width / 2.0, location.getY() + ascent, fg);
    }

    /**
     * Each piece is drawn at its own offset from the left end of the baseline. The font is
     * restored afterwards, but the colour stays set to fg.
     */
    void paint(Graphics2D g, double left, double baseline, Color fg) {
        Font oldFont = g.getFont();
        g.setColor(fg);
        for (Piece piece : pieces) {
            g.setFont(piece.font);
            g.drawString(piece.text, (float) (left + piece.x), (float) (baseline + piece.dy));
        }
        g.setFont(oldFont);
    }

    /**
     * A run of text in one font, placed relative to the left end of the baseline.
     */
    static final class Piece {
        final String text;
        final Font font;
        final GlyphVector glyphs;
        final double x;
        final double dy;
        /**
         * False for subscript and superscript runs.
         */
        final boolean onBaseline;

        Piece(String text, Font font, GlyphVector glyphs, double x, double dy, boolean onBaseline) {
            this.text = text;
            this.font = font;
            this.glyphs = glyphs;
            this.x = x;
            this.dy = dy;
            this.onBaseline = onBaseline;
        }

        /** Visual bounds of the characters [from, to) relative to the left end of the baseline. */
        Rectangle2D getVisualBounds(int from, int to) {
            Rectangle2D r = null;
            for (int i = from; i < to; i++) {
                Rectangle2D b = glyphs.getGlyphVisualBounds(i).getBounds2D();
                if (b.isEmpty()) {
                    continue;
                }
                if (r == null) {
                    r = b;
                } else {
                    r.add(b);
                }
            }
            if (r != null) {
                // Moves the union from glyph-vector coordinates to the piece's place on the shared
                // baseline.
                r.setRect(r.getX() + x, r.getY() + dy, r.getWidth(), r.getHeight());
            }
            return r;
        }
    }
}
