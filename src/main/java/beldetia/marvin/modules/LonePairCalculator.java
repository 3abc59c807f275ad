/*
 * Picks the freest of eight directions around an atom for each dot group in turn, treating bond
 * directions, the implicit-hydrogen side of the label and the charge corner as taken. Each chosen
 * direction is added to that list, so later lone pairs and radicals spread out.
 */
package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Places and paints the lone pairs (pairs of dots) and radical electrons (single dots) of an atom around its
 * label, in the free directions furthest from its bonds, its charge and its hydrogens.
 */
public class LonePairCalculator {

    private static final double DOT_RADIUS = 0.045;
    private static final double DOT_DISTANCE = 0.2;
    private static final double MARGIN = 0.12;
    private static final double NO_LABEL_RADIUS = 0.25;
    private static final int DIRECTIONS = 8;

    private LonePairCalculator() {
    }

    public static void calculateLonePairsAndRadicals(Graphics2D g, MolAtom a, MolPainter painter, int lonePairs,
                                                     boolean implicitH, Area atomLabelArea, Area chargeSign) {
        double scale = painter.getScale();
        DPoint3 centre = a.getLocation();
        // Angles are measured between points after painter.calcGP has been applied to them, the
        // centre included.
        painter.calcGP(centre);
        List<Double> occupied = new ArrayList<>();
        for (MolAtom ligand : a.getLigands()) {
            DPoint3 p = ligand.getLocation();
            painter.calcGP(p);
            occupied.add(Math.atan2(p.y - centre.y, p.x - centre.x));
        }
        Rectangle2D label = atomLabelArea == null || atomLabelArea.isEmpty() ? null : atomLabelArea.getBounds2D();
        // With implicit hydrogens, a label shifted right of the centre blocks direction 0 and one
        // shifted left blocks PI; a centred label blocks neither.
        if (implicitH && label != null && Math.abs(label.getCenterX() - centre.x) > 1e-3) {
            occupied.add(label.getCenterX() > centre.x ? 0.0 : Math.PI);
        }
        if (chargeSign != null && !chargeSign.isEmpty()) {
            // The charge sign is taken to sit at -PI/4, the diagonal between the first two
            // directions tried.
            occupied.add(-Math.PI / 4);
        }
        int radicalValue = a.getRadicalValue().getIntValue();
        // Radical values map to dots: 0 to none, 1 to one, 2 to 4 to two, higher to three.
        int radicalDots = radicalValue == 0 ? 0 : (radicalValue == 1 ? 1 : (radicalValue <= 4 ? 2 : 3));
        for (int i = 0; i < lonePairs + radicalDots; i++) {
            double angle = getFreestDirection(occupied);
            occupied.add(angle);
            // Dots go a margin outside the label edge in that direction, or at a fixed distance
            // with no label; at scale 20 without a label that is (0.25 + 0.12) * 20 = 7.4.
            double radius = (label == null ? NO_LABEL_RADIUS * scale : getLabelExtent(label, centre, angle))
                    + MARGIN * scale;
            double x = centre.x + radius * Math.cos(angle);
            double y = centre.y + radius * Math.sin(angle);
            if (i < lonePairs) {
                double d = DOT_DISTANCE * scale / 2;
                // The two dots of a pair sit either side of the direction, each offset
                // perpendicular to it by half DOT_DISTANCE.
                paintDot(g, x - d * Math.sin(angle), y + d * Math.cos(angle), scale);
                paintDot(g, x + d * Math.sin(angle), y - d * Math.cos(angle), scale);
            } else {
                paintDot(g, x, y, scale);
            }
        }
    }

    /** @return the first of the eight directions (right, up, left, down, then the diagonals) furthest from all */
    private static double getFreestDirection(List<Double> occupied) {
        double best = 0;
        double bestDistance = -1;
        for (int i = 0; i < DIRECTIONS; i++) {
            double angle = (i < 4 ? i * 2 : (i - 4) * 2 + 1) * -Math.PI / 4;
            double distance = Math.PI;
            for (double o : occupied) {
                // IEEEremainder folds the difference into [-PI, PI], so this is the shortest angle
                // between the two directions.
                double d = Math.abs(Math.IEEEremainder(angle - o, 2 * Math.PI));
                distance = Math.min(distance, d);
            }
            // A later direction must beat the best by more than 1e-6, so ties keep the earlier
            // one; with nothing occupied 0 wins, and with one bond at 0 the left direction wins.
            if (distance > bestDistance + 1e-6) {
                bestDistance = distance;
                best = angle;
            }
        }
        return best;
    }

    /** @return the distance from the centre to the edge of the label bounds in the direction */
    private static double getLabelExtent(Rectangle2D label, DPoint3 centre, double angle) {
        double dx = Math.cos(angle);
        double dy = Math.sin(angle);
        // Distance along the ray to the box side it points at, per axis; an axis the direction
        // barely moves along never limits it.
        double tx = dx > 1e-9 ? (label.getMaxX() - centre.x) / dx : (dx < -1e-9 ? (label.getMinX() - centre.x) / dx
                : Double.MAX_VALUE);
        double ty = dy > 1e-9 ? (label.getMaxY() - centre.y) / dy : (dy < -1e-9 ? (label.getMinY() - centre.y) / dy
                : Double.MAX_VALUE);
        // The nearer side wins, clamped at 0 when the centre lies outside the box; a label 10 wide
        // centred on the atom gives 5 at angle 0.
        return Math.max(0, Math.min(tx, ty));
    }

    private static void paintDot(Graphics2D g, double x, double y, double scale) {
        double r = DOT_RADIUS * scale;
        g.fill(new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r));
    }
}
