/*
 * Paints three kinds of text object. Text boxes and analysis boxes go through paintText, which
 * writes plain rows at one shared font size scaled to the screen, starting at the box's first
 * point. Name text boxes are laid out with SimpleTeX at their own font size and centred
 * horizontally between their two points, at the upper edge.
 */
package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.texgraphics.SimpleTeXGraphics;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.struc.graphics.MTextBox;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Paints the text of a name text box centred at the top of the box, in its font size (a name: digits are not
 * subscripted), and the text of a text box or the lines of an analysis box.
 */
class TextBoxPainter implements Painter {

    @Override
    public boolean accept(MObject o) {
        return o instanceof MNameTextBox || o instanceof MTextBox || o instanceof MAnalysisBox;
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject o, boolean lonePairsArePainted) {
        // Text boxes drop their formatting: only the plain text of their document is painted.
        if (o instanceof MTextBox) {
            paintText(g, settings, transformations, o, ((MTextBox) o).getDocument().getPlainText());
            return;
        }
        if (o instanceof MAnalysisBox) {
            // Analysis lines are joined with newlines so that paintText can split them back into
            // rows.
            paintText(g, settings, transformations, o, String.join("\n", ((MAnalysisBox) o).getLines()));
            return;
        }
        // Any other accepted object must be a name text box, since accept allows only these three
        // kinds.
        MNameTextBox box = (MNameTextBox) o;
        DPoint3 left = box.getPoint(0).getLocation(transformations.getTransformMatrix());
        DPoint3 right = box.getPoint(1).getLocation(transformations.getTransformMatrix());
        // The box's font size is multiplied by the view scale; for example, size 12 at scale 2
        // gives a 24 pt font.
        Font font = g.getFont().deriveFont((float) (box.getFontSize() * transformations.getTransformScale()));
        FontSettings fontSettings = new FontSettings(font, g.getFontRenderContext());
        SimpleTeXDocument document = new SimpleTeXDocument(box.getText());
        document.disableAutoFormatting();
        SimpleTeXGraphics text = new SimpleTeXGraphics(document, fontSettings, box.getText());
        // The x value is the midpoint of the two points and the y value is the smaller one, which
        // is the upper edge in Java2D coordinates whichever point comes first.
        Point2D top = new Point2D.Double((left.x + right.x) / 2, Math.min(left.y, right.y));
        // This is painted straight onto the caller's context, not onto a copy.
        text.paintComponent(top, g, MObjectPainter.colorOf(null, g, settings), null);
    }

    /** Paints the lines of the text from the box's upper left corner (its first point) down. */
    private static void paintText(Graphics2D g, PaintSettings settings, MolPainterTransformations transformations,
                                  MObject box, String text) {
        DPoint3 corner = box.getPoint(0).getLocation(transformations.getTransformMatrix());
        Graphics2D graphics = (Graphics2D) g.create();
        // Every text box and analysis box uses the shared MTextBox font size, scaled, instead of a
        // size of its own.
        graphics.setFont(g.getFont().deriveFont((float) (MTextBox.FONT_SIZE * transformations.getTransformScale())));
        graphics.setColor(MObjectPainter.colorOf(null, g, settings));
        FontMetrics metrics = graphics.getFontMetrics();
        double y = corner.y;
        // The limit of -1 keeps trailing empty strings, so a text ending in a newline still moves
        // down by one blank row.
        for (String line : text.split("\n", -1)) {
            // Moving down by the ascent before drawing, then by the descent plus leading, sets the
            // baselines; with ascent 9, descent 3 and leading 1 they fall 9 and 22 below the
            // corner.
            y += metrics.getAscent();
            graphics.drawString(line, (float) corner.x, (float) y);
            y += metrics.getDescent() + metrics.getLeading();
        }
        graphics.dispose();
    }
}
