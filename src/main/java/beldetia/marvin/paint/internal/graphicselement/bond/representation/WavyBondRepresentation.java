/*
 * Builds a wavy bond as a chain of quadratic curves between the ending points, alternating sides
 * of the bond. The chain is then stroked with the bond's line width into an area. Wave count
 * scales with the drawn length, and wave height scales with the stereo line width.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.BasicStroke;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/** Stereo bond of unknown direction: a wavy line between the atoms. */
public class WavyBondRepresentation extends AbstractBondRepresentation {

    /**
     * One full wave, as a fraction of the graphical bond length.
     */
    private static final double WAVE_LENGTH = 0.15;

    public WavyBondRepresentation(MolBond bond, BondConfigurer configurer) {
        super(bond, configurer);
    }

    @Override
    protected Area createShape() {
        Point2D[] points = configurer.getEndingPoints(bond);
        if (points[0] == null) {
            return new Area();
        }
        Point2D a = points[0];
        Point2D b = points[1];
        double length = Math.max(a.distance(b), 1e-9);
        // Number of half waves, at least 2. With a bond length of 40 and a drawn length of 30, one
        // wave is 6, giving 2·30/6 = 10 half waves.
        int halfWaves = Math.max(2, (int) Math.round(2 * length / (WAVE_LENGTH * configurer.getGraphicalBondLength())));
        double amplitude = configurer.getStereoLineWidth() / 2;
        double dx = (b.getX() - a.getX()) / halfWaves;
        double dy = (b.getY() - a.getY()) / halfWaves;
        // The control point is offset by twice the amplitude, because a quadratic curve's midpoint
        // lies halfway between its chord and its control point. The crest therefore stands one
        // amplitude, half the stereo line width, off the bond axis.
        double nx = -dy / Math.hypot(dx, dy) * amplitude * 2;
        double ny = dx / Math.hypot(dx, dy) * amplitude * 2;
        Path2D path = new Path2D.Double();
        path.moveTo(a.getX(), a.getY());
        for (int i = 0; i < halfWaves; i++) {
            // Alternating signs put consecutive half waves on opposite sides of the bond.
            double sign = i % 2 == 0 ? 1 : -1;
            double cx = a.getX() + (i + 0.5) * dx + sign * nx;
            double cy = a.getY() + (i + 0.5) * dy + sign * ny;
            path.quadTo(cx, cy, a.getX() + (i + 1) * dx, a.getY() + (i + 1) * dy);
        }
        return new Area(new BasicStroke(configurer.getLineWidth(bond), BondConfigurer.DEFAULT_LINE_CAP,
                BondConfigurer.DEFAULT_LINE_JOIN).createStrokedShape(path));
    }
}
