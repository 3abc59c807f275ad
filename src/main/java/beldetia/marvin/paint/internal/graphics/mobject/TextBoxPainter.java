package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.texgraphics.SimpleTeXGraphics;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MNameTextBox;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Paints the text of a name text box centred at the top of the box, in its font size (a name: digits are not
 * subscripted).
 */
class TextBoxPainter implements Painter {

    @Override
    public boolean accept(MObject o) {
        return o instanceof MNameTextBox;
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject o, boolean lonePairsArePainted) {
        MNameTextBox box = (MNameTextBox) o;
        DPoint3 left = box.getPoint(0).getLocation(transformations.getTransformMatrix());
        DPoint3 right = box.getPoint(1).getLocation(transformations.getTransformMatrix());
        Font font = g.getFont().deriveFont((float) (box.getFontSize() * transformations.getTransformScale()));
        FontSettings fontSettings = new FontSettings(font, g.getFontRenderContext());
        SimpleTeXDocument document = new SimpleTeXDocument(box.getText());
        document.disableAutoFormatting();
        SimpleTeXGraphics text = new SimpleTeXGraphics(document, fontSettings, box.getText());
        Point2D top = new Point2D.Double((left.x + right.x) / 2, Math.min(left.y, right.y));
        text.paintComponent(top, g, MObjectPainter.colorOf(null, g, settings), null);
    }
}
