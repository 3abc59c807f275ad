/*
 * Fills the outline that AbstractShapeRepresentation builds for an object, using the object's line
 * colour or else the foreground.
 */
package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphicselement.shape.AbstractShapeRepresentation;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import java.awt.Graphics2D;

/**
 * Paints the frame of rectangles.
 */
class ShapePainter implements Painter {

    @Override
    public boolean accept(MObject o) {
        // Accepts any object the shape representation can model; a null result leaves the object
        // to another painter.
        return AbstractShapeRepresentation.createFor(o) != null;
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject o, boolean lonePairsArePainted) {
        Graphics2D graphics = (Graphics2D) g.create();
        // Accepted objects are cast to MPolyline to read their colour, so a representation is
        // expected only for polylines.
        graphics.setColor(MObjectPainter.colorOf(((MPolyline) o).getLineColor(), g, settings));
        graphics.fill(AbstractShapeRepresentation.createFor(o).getOutline(transformations.getTransformMatrix()));
        graphics.dispose();
    }
}
