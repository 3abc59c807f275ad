/*
 * Builds a screen shape for an object and fills it with the caller's current colour. Selection
 * feedback widens that shape with a round stroke. Hover feedback does the same, except for an
 * MPoint, whose shape is filled unwidened in the control point colour. getShape uses the arrow,
 * shape or line representation where one applies, falls back to a disc for a single point, and
 * otherwise uses a thin frame around the box of the points.
 */
package beldetia.marvin.paint.internal.graphics.mobject.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentationFactory;
import beldetia.marvin.paint.internal.graphicselement.line.DefaultLineRepresentation;
import beldetia.marvin.paint.internal.graphicselement.shape.AbstractShapeRepresentation;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Feedback for graphical objects other than electrons, in the current colour: the object's shape widened by the
 * line highlight width; a pointed control point (an MPoint) gets a disc in the control point colour.
 */
class OutlineHighlighter implements Highlighter {

    @Override
    public boolean accept(MObject o) {
        // Any object with at least one point qualifies; getShape reads point 0, which this check
        // guarantees exists.
        return o.getPointCount() > 0;
    }

    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        double scale = transformations.getTransformScale();
        // Converting to an Area lets the stroked outline be joined with the shape itself.
        Area area = new Area(getShape(transformations, o));
        BasicStroke stroke = new BasicStroke((float) (HighlightDisplayConstants.MOBJECT_LINE_HIGHLIGHT_WIDTH * scale),
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        // The stroke runs centred on the shape's edge, so the union grows the shape by half the
        // width on every side; a width of 0.2 at scale 10 gives a 2 px stroke and 1 px of growth.
        area.add(new Area(stroke.createStrokedShape(area)));
        // This paints with g directly, in whatever colour the caller set.
        g.fill(area);
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o,
                                       MDocument doc) {
        if (o instanceof MPoint) {
            // A copy keeps the control point colour from changing the caller's colour.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(HighlightDisplayConstants.MOBJECT_CONTROLPOINT_HIT_COLOR);
            g2.fill(getShape(transformations, o));
            g2.dispose();
        } else {
            paintSelectionFeedback(g, transformations, o);
        }
    }

    /**
     * The screen shape of the object: arrow, line or rectangle frame; else the frame of the box of its points, or a
     * disc.
     */
    private static Shape getShape(MolPainterTransformations transformations, MObject o) {
        CTransform3D t = transformations.getTransformMatrix();
        // Arrows are tested first because they are also MPolylines and would otherwise reach the
        // plain line branch.
        if (o instanceof MPolyline && ((MPolyline) o).isArrow()) {
            return ArrowRepresentationFactory.createFor(o, transformations).getArrowShape(t);
        } else if (AbstractShapeRepresentation.createFor(o) != null) {
            // Objects the shape representation models are checked before the generic polyline
            // case, so they get its outline.
            return AbstractShapeRepresentation.createFor(o).getOutline(t);
        } else if (o instanceof MPolyline) {
            return DefaultLineRepresentation.createFor((MPolyline) o).getShape(t);
        }
        DPoint3 p = o.getPoint(0).getLocation(t);
        // A lone point becomes a disc with the control point radius scaled to the screen; a radius
        // of 0.3 at scale 20 gives a disc 12 px across.
        if (o.getPointCount() == 1) {
            double r = HighlightDisplayConstants.MOBJECT_CONTROLPOINT_HIGHLIGHT_RADIUS
                    * transformations.getTransformScale();
            return new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r);
        }
        // The box starts as an empty rectangle at the first point, and add grows it to cover each
        // point in turn.
        Rectangle2D box = new Rectangle2D.Double(p.x, p.y, 0, 0);
        for (MPoint point : o.getPoints()) {
            DPoint3 q = point.getLocation(t);
            box.add(q.x, q.y);
        }
        // Stroking the box with width 1 gives a thin frame, not a filled box, so the selection
        // widening surrounds only its edges.
        return new BasicStroke(1f).createStrokedShape(box);
    }
}
