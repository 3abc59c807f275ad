/*
 * Fills the shape that DefaultLineRepresentation builds for a headless polyline in screen
 * coordinates, using the line's own colour or else the foreground.
 */
package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphicselement.line.DefaultLineRepresentation;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import java.awt.Graphics2D;

/**
 * Paints lines and polylines without heads, straight or arc-shaped.
 */
class PolylinePainter implements Painter {

    @Override
    public boolean accept(MObject o) {
        // Polylines flagged as arrows are rejected here, so they reach another painter.
        return o instanceof MPolyline && !((MPolyline) o).isArrow();
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject o, boolean lonePairsArePainted) {
        MPolyline line = (MPolyline) o;
        // A copy of the context is used so that the colour change does not leak into the caller's
        // Graphics2D, and dispose releases that copy.
        Graphics2D graphics = (Graphics2D) g.create();
        graphics.setColor(MObjectPainter.colorOf(line.getLineColor(), g, settings));
        // The shape is filled, not stroked, so its width comes from the shape itself and not from
        // the context's stroke.
        graphics.fill(DefaultLineRepresentation.createFor(line).getShape(transformations.getTransformMatrix()));
        graphics.dispose();
    }
}
