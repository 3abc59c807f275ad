/*
 * Builds a plus sign from two crossing bars around the sign's first point. The bars are sized in
 * model units and scaled to the screen, and their union is filled in the foreground colour.
 */
package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MReactionSign;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Paints the reaction "+" centred on its point.
 */
class ReactionSignPainter implements Painter {

    /** Half length and thickness of the bars in model units. */
    private static final double HALF_LENGTH = 0.35;
    private static final double THICKNESS = 0.0625;

    @Override
    public boolean accept(MObject o) {
        return o instanceof MReactionSign;
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject o, boolean lonePairsArePainted) {
        DPoint3 c = o.getPoint(0).getLocation(transformations.getTransformMatrix());
        double scale = transformations.getTransformScale();
        // With a scale of 20, each bar is 14 px long (2 × 0.35 × 20) and 1.25 px thick.
        double l = HALF_LENGTH * scale;
        // The thickness is halved here because each rectangle spans 2t, so the final bar thickness
        // is THICKNESS times the scale.
        double t = THICKNESS * scale / 2;
        // Horizontal bar first, then vertical; merging them into one Area means the crossing in
        // the middle is filled once.
        Area plus = new Area(new Rectangle2D.Double(c.x - l, c.y - t, 2 * l, 2 * t));
        plus.add(new Area(new Rectangle2D.Double(c.x - t, c.y - l, 2 * t, 2 * l)));
        Graphics2D graphics = (Graphics2D) g.create();
        // No colour of its own is passed, so the sign takes the settings foreground, or the
        // current colour when there are no settings colours.
        graphics.setColor(MObjectPainter.colorOf(null, g, settings));
        graphics.fill(plus);
        graphics.dispose();
    }
}
