package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MBracket;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Paints a bracket as the pair of brackets, square or round, on the left and right sides of the box between its
 * two corner points.
 */
class BracketPainter implements Painter {

    /** Line width in model units. */
    private static final double LINE_WIDTH = 0.0625;

    @Override
    public boolean accept(MObject o) {
        return o instanceof MBracket;
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject o, boolean lonePairsArePainted) {
        MBracket bracket = (MBracket) o;
        DPoint3 p = bracket.getPoint(0).getLocation(transformations.getTransformMatrix());
        DPoint3 q = bracket.getPoint(1).getLocation(transformations.getTransformMatrix());
        double x1 = Math.min(p.x, q.x);
        double x2 = Math.max(p.x, q.x);
        double y1 = Math.min(p.y, q.y);
        double y2 = Math.max(p.y, q.y);
        double d = Math.min(x2 - x1, y2 - y1) / 10;
        Path2D path = new Path2D.Double();
        for (double[] side : new double[][] {{x1, d}, {x2, -d}}) {
            double x = side[0];
            double dx = side[1];
            path.moveTo(x + dx, y1);
            if (bracket.getType() == MBracket.T_ROUND) {
                path.quadTo(x - dx, (y1 + y2) / 2, x + dx, y2);
            } else {
                path.lineTo(x, y1);
                path.lineTo(x, y2);
                path.lineTo(x + dx, y2);
            }
        }
        Graphics2D graphics = (Graphics2D) g.create();
        graphics.setColor(MObjectPainter.colorOf(bracket.getColor(), g, settings));
        graphics.setStroke(new BasicStroke((float) (LINE_WIDTH * transformations.getTransformScale())));
        graphics.draw(path);
        graphics.dispose();
    }
}
