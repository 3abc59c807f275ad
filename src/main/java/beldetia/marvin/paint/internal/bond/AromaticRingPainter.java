/*
 * Finds rings of aromatic bonds in a molecule once, at construction, and then paints a smooth ring
 * inside each of them. The ring atoms are kept for painting, and the ring bonds are kept so that
 * the bond painter can ask, through `isRingBond`, which bonds are already covered. `paintRings`
 * maps each ring's atoms to screen points through the point calculator. It fits an ellipse to the
 * resulting polygon and fills the stroked, flattened outline of that ellipse.
 */
package beldetia.marvin.paint.internal.bond;

import beldetia.marvin.geom.EllipseParametersFactory;
import beldetia.marvin.geom.Polygon;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.util.RingUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws a circle (an ellipse fitted to the ring polygon) inside each ring of four or more atoms whose bonds are all
 * aromatic; the bonds of these rings are then drawn as single lines.
 */
class AromaticRingPainter {

    private final MolPainterCommon common;
    private final double scale;
    private final GraphicalPointCalculator gpCalc;
    private final ColorCollection colors;
    private final List<List<MolAtom>> rings = new ArrayList<>();
    /**
     * Every bond of every accepted ring; it serves both for skipping during the search and for the
     * answer of `isRingBond`.
     */
    private final Set<MolBond> ringBonds = new HashSet<>();

    AromaticRingPainter(MoleculeGraph molgraph, MolPainterCommon common, double scale, GraphicalPointCalculator gpCalc,
                        ColorCollection colors) {
        this.common = common;
        this.scale = scale;
        this.gpCalc = gpCalc;
        this.colors = colors;
        // With no molecule, no rings are found and nothing is painted.
        if (molgraph != null) {
            findAromaticRings(molgraph);
        }
    }

    private void findAromaticRings(MoleculeGraph molgraph) {
        // Atom sets rather than lists, so that the same ring reached from another bond, with its
        // atoms in a different order or rotation, is recognised as a duplicate.
        Set<Set<MolAtom>> found = new HashSet<>();
        for (int i = 0; i < molgraph.getBondCount(); i++) {
            MolBond bond = molgraph.getBond(i);
            if (bond.getType() != MolBond.AROMATIC || ringBonds.contains(bond)) {
                continue;
            }
            List<MolAtom> ring = RingUtil.getSmallestRing(bond);
            // Rings of three atoms, bonds with no ring and rings already seen are skipped.
            if (ring == null || ring.size() < 4 || !found.add(new HashSet<>(ring))) {
                continue;
            }
            List<MolBond> bonds = new ArrayList<>();
            for (int j = 0; j < ring.size(); j++) {
                // The modulo closes the ring: for a six-atom ring, j = 5 checks the bond from the
                // last atom back to the first.
                MolBond ringBond = ring.get(j).getBondTo(ring.get((j + 1) % ring.size()));
                if (ringBond.getType() != MolBond.AROMATIC) {
                    // One bond that is not aromatic rejects the whole ring, so that no partial set
                    // of its bonds is recorded.
                    bonds = null;
                    break;
                }
                bonds.add(ringBond);
            }
            if (bonds != null) {
                rings.add(ring);
                ringBonds.addAll(bonds);
            }
        }
    }

    boolean isRingBond(MolBond bond) {
        return ringBonds.contains(bond);
    }

    void paintRings(Graphics2D g, double flatness) {
        // The colour is saved here and restored after the loop, so the caller's colour survives.
        Color oldColor = g.getColor();
        g.setColor(colors.getForeground());
        BasicStroke stroke = new BasicStroke((float) common.getLineThicknessForScale(scale),
                BondConfigurer.DEFAULT_LINE_CAP, BondConfigurer.DEFAULT_LINE_JOIN);
        for (List<MolAtom> ring : rings) {
            Point2D[] vertices = new Point2D[ring.size()];
            for (int i = 0; i < vertices.length; i++) {
                DPoint3 p = ring.get(i).getLocation();
                // The model location goes through the graphical-point calculator before its x and
                // y are read as the screen vertex.
                gpCalc.calcGP(p);
                vertices[i] = new Point2D.Double(p.x, p.y);
            }
            Polygon polygon = new Polygon(vertices);
            // Judging by their use below, elements 0 and 1 are the half-axes and element 2 is the
            // rotation angle in radians.
            double[] parameters = EllipseParametersFactory.createEllipseParameters(polygon).getEllipseParameters();
            Point2D centre = polygon.getCentreOfGravity();
            // The translation is set first and the rotation is applied to it, so the ellipse turns
            // about its own centre and then moves to the polygon's centre of gravity.
            AffineTransform transform = AffineTransform.getTranslateInstance(centre.getX(), centre.getY());
            transform.rotate(parameters[2]);
            Shape ellipse = new Ellipse2D.Double(-parameters[0], -parameters[1], 2 * parameters[0], 2 * parameters[1]);
            Path2D flattened = new Path2D.Double();
            // The outline is flattened into line segments by the given flatness before it is
            // stroked.
            flattened.append(ellipse.getPathIterator(transform, flatness), false);
            // Filling the stroked outline gives a line of the scale's thickness, whatever stroke
            // `g` currently has.
            g.fill(stroke.createStrokedShape(flattened));
        }
        g.setColor(oldColor);
    }
}
