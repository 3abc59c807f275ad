package beldetia.marvin.paint.internal.texgraphics;

import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An atom label or a free text, placed at a point. For an atom label the atom symbol is centred on the point and
 * the rest (H count, isotope, ...) extends to the side the {@link LabelPosition} tells: for RIGHT the first
 * element symbol of the label is centred, for LEFT the last one, for CENTER the whole label. A free text (no atom)
 * is centred on the point.
 */
public class TeXGraphics {

    /** Margin around the glyphs in the patch, relative to the font size. */
    private static final double PATCH_MARGIN = 0.12;

    private final SimpleTeXGraphics text;
    private final double patchMargin;
    /** The point of the text placed on the location, relative to the left end of the baseline. */
    private double anchorX;
    private double anchorY;

    public TeXGraphics(TeXGraphicsConfiguration configuration) {
        SimpleTeXDocument document = new SimpleTeXDocument(configuration.getText());
        // Only S-group atom labels keep automatic formatting; other texts are laid out as written.
        if (!(configuration.getAtom() instanceof SgroupAtom)) {
            document.disableAutoFormatting();
        }
        text = new SimpleTeXGraphics(document, configuration.getFontSettings(), configuration.getText());
        // The margin scales with the font: a 12 pt font gives 1.44.
        patchMargin = PATCH_MARGIN * configuration.getFontSettings().getFont().getSize2D();
        if (configuration.getAtom() == null) {
            // Free text is centred on the line box. With ascent 10 and descent 3, anchorY is -3.5,
            // so the box runs from 6.5 above the location to 6.5 below.
            anchorX = text.getWidth() / 2.0;
            anchorY = (text.getDescent() - text.getAscent()) / 2.0;
        } else {
            placeAnchor(configuration.getLabelPosition());
        }
    }

    private void placeAnchor(LabelPosition position) {
        Rectangle2D anchor = null;
        for (SimpleTeXGraphics.Piece piece : text.getPieces()) {
            if (!piece.onBaseline) {
                continue;
            }
            String s = piece.text;
            for (int i = 0; i < s.length(); i++) {
                // A symbol is an uppercase letter followed by any lowercase letters: "NH2" yields
                // N and H.
                if (!Character.isUpperCase(s.charAt(i))) {
                    continue;
                }
                int end = i + 1;
                while (end < s.length() && Character.isLowerCase(s.charAt(end))) {
                    end++;
                }
                Rectangle2D symbol = piece.getVisualBounds(i, end);
                // The first symbol wins, except for LEFT, where each later symbol replaces it,
                // leaving the last.
                if (symbol != null && (anchor == null || position == LabelPosition.LEFT)) {
                    anchor = symbol;
                }
            }
        }
        Rectangle2D all = getVisualBounds(true);
        // anchor is still null here only if no baseline piece has a visible glyph.
        if (anchor == null || position == LabelPosition.CENTER) {
            anchor = all;
        }
        if (anchor == null) {
            anchorX = text.getWidth() / 2.0;
            anchorY = (text.getDescent() - text.getAscent()) / 2.0;
        } else {
            // CENTER centres horizontally on the full width, scripts included, but vertically on
            // the baseline glyphs.
            anchorX = position == LabelPosition.CENTER ? text.getWidth() / 2.0 : anchor.getCenterX();
            anchorY = anchor.getCenterY();
        }
    }

    private Rectangle2D getVisualBounds(boolean onlyOnBaseline) {
        Rectangle2D r = null;
        for (SimpleTeXGraphics.Piece piece : text.getPieces()) {
            Rectangle2D b = piece.getVisualBounds(0, piece.text.length());
            // b is null for a piece without visible glyphs.
            if (b == null || (onlyOnBaseline && !piece.onBaseline)) {
                continue;
            }
            if (r == null) {
                r = b;
            } else {
                r.add(b);
            }
        }
        return r;
    }

    private double getLeft(Point2D location) {
        return location.getX() - anchorX;
    }

    private double getBaseline(Point2D location) {
        // anchorY is measured from the baseline, so subtracting it from the location gives the
        // baseline.
        return location.getY() - anchorY;
    }

    public Rectangle getBounds(Point2D location) {
        return getBounds2D(location).getBounds();
    }

    public Rectangle2D getBounds2D(Point2D location) {
        return new Rectangle2D.Double(getLeft(location), getBaseline(location) - text.getAscent(), text.getWidth(),
                text.getAscent() + text.getDescent());
    }

    /**
     * @return the area the label covers: the boxes of its glyph runs with a small margin; bonds stop at its edge
     */
    public Area getPatch(Point2D location) {
        Area patch = new Area();
        double left = getLeft(location);
        double baseline = getBaseline(location);
        for (SimpleTeXGraphics.Piece piece : text.getPieces()) {
            Rectangle2D b = piece.getVisualBounds(0, piece.text.length());
            if (b != null) {
                // Each piece is padded separately. The patch is the union of their boxes, not the
                // full bounds box.
                patch.add(new Area(new Rectangle2D.Double(left + b.getX() - patchMargin,
                        baseline + b.getY() - patchMargin, b.getWidth() + 2 * patchMargin,
                        b.getHeight() + 2 * patchMargin)));
            }
        }
        return patch;
    }

    /**
     * Paints the text in <code>fg</code>; a non-null <code>bg</code> first fills the patch, hiding what is under
     * the label.
     */
    public void paintComponent(Point2D location, Graphics2D g, Color fg, Color bg) {
        if (bg != null) {
            g.setColor(bg);
            // Only the patch is filled, so anything outside the glyph boxes stays visible.
            g.fill(getPatch(location));
        }
        text.paint(g, getLeft(location), getBaseline(location), fg);
    }
}
