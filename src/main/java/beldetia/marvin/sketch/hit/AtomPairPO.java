/*
 * Holds two atoms whose pairing is being proposed and paints them as outlined circles joined by a
 * dashed blue line. The given weights travel with the atoms into the pointer position. paintMarker
 * outlines both atoms with the caller's graphics, then draws the line on a disposable copy so the
 * blue dashed stroke stays local.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Displays the highlighting for two atoms.
 */
public class AtomPairPO implements PointedObject {

    /**
     * There are always exactly two slots. The constructor copies the first two entries, so a
     * shorter array throws ArrayIndexOutOfBoundsException and extra entries are ignored.
     */
    private transient MolAtom[] atoms = new MolAtom[2];
    /**
     * The caller's array is kept by reference, so later changes to it show up in each new
     * position.
     */
    private double[] weights;

    public AtomPairPO(final MolAtom[] pairAtoms, final double[] pairWeigths) {
        atoms[0] = pairAtoms[0];
        atoms[1] = pairAtoms[1];
        weights = pairWeigths;
    }

    @Override
    public MolAtom[] getContainedObject() {
        return atoms;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        // A new set point is built per call from the same atoms array, with the stored weights
        // applied.
        final MAtomSetPoint p = new MAtomSetPoint(atoms);
        p.setWeights(weights);
        return p;
    }

    @Override
    public void paintMarker(final Graphics2D g, MolPainterCommon common, MolPainterTransformations transformations, MDocument doc) {
        paintAtomMarker(g, atoms[0], transformations);
        paintAtomMarker(g, atoms[1], transformations);
        paintIncipientBond(g, transformations);
    }

    public void paintIncipientBond(final Graphics2D g, MolPainterTransformations transformations) {
        // Colour and stroke are changed only on this copy; disposing it at the end leaves the
        // caller's Graphics2D unchanged.
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.BLUE);
        // The width and dash length both scale with zoom; at scale 50 the line is 3.2 pixels wide
        // with 19.25-pixel dashes. A single-element dash array makes the gaps the same length as
        // the dashes.
        final double strokeWidth = 0.064 * transformations.getTransformScale();
        final float[] dash = new float[] { (float) (0.385 * transformations.getTransformScale()) };
        final Stroke stroke = new BasicStroke((float) strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, dash, 0f);
        g2.setStroke(stroke);
        Point2D atom1Loc = transformations.transform(atoms[0].getLocation());
        Point2D atom2Loc = transformations.transform(atoms[1].getLocation());
        g2.draw(new Line2D.Double(atom1Loc, atom2Loc));
        g2.dispose();
    }

    private void paintAtomMarker(final Graphics2D g, MolAtom atom, MolPainterTransformations transformations) {
        final double r = HighlightDisplayConstants.ATOM_HIGHLIGHT_RADIUS * transformations.getTransformScale();
        final Point2D transformedLocation = transformations.transform(atom.getLocation());
        // Outlined rather than filled, which is unlike the single-atom and bond markers.
        g.draw(new Ellipse2D.Double(transformedLocation.getX() - r, transformedLocation.getY() - r, 2 * r, 2 * r));
    }
}
