package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.BasicStroke;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Parallel straight lines (single, double, triple, bold, aromatic and query bonds). Lines from the given index on
 * are dashed.
 */
public class LineBondRepresentation extends AbstractBondRepresentation {

    private static final double DASH_LENGTH = 0.1;

    private final Point2D[] endPoints;
    private final float width;
    private final int firstDashedLine;

    /**
     * @param endPoints       two points a line, as the end-point calculators give them
     * @param firstDashedLine index of the first dashed line; the line count or more for none
     */
    public LineBondRepresentation(MolBond bond, BondConfigurer configurer, Point2D[] endPoints, float width,
                                  int firstDashedLine) {
        super(bond, configurer);
        this.endPoints = endPoints;
        this.width = width;
        this.firstDashedLine = firstDashedLine;
    }

    @Override
    protected Area createShape() {
        Area area = new Area();
        // Points come in pairs, one line each. An odd trailing point is ignored, and a null start
        // skips that line.
        for (int i = 0; i + 1 < endPoints.length; i += 2) {
            if (endPoints[i] == null) {
                continue;
            }
            // i / 2 is the index of the line.
            if (i / 2 < firstDashedLine) {
                area.add(new Area(createLine(endPoints[i], endPoints[i + 1], width)));
            } else {
                // The dash is 0.1 of the graphical bond length and the gap is 70% of it. A length
                // of 50 gives a 5 px dash and a 3.5 px gap. Butt caps keep dashes at exactly that
                // length.
                float dash = (float) (DASH_LENGTH * configurer.getGraphicalBondLength());
                BasicStroke stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BondConfigurer.DEFAULT_LINE_JOIN,
                        10f, new float[]{dash, dash * 0.7f}, 0f);
                area.add(new Area(stroke.createStrokedShape(new Line2D.Double(endPoints[i], endPoints[i + 1]))));
            }
        }
        return area;
    }
}
