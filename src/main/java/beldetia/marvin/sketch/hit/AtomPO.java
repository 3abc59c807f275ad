/*
 * Represents a single atom under the pointer, exposing it as the contained object and as a
 * one-atom position. It also paints its hover marker: a filled circle sized by the current scale,
 * then the marker of the smallest S-group holding the atom, if one exists.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * The PointedObject implementation for an {@link MolAtom}.
 */
public class AtomPO implements PointedObject {

    private transient MolAtom atom;

    public AtomPO(MolAtom atom) {
        super();
        this.atom = atom;
    }

    public MolAtom getAtom() {
        return atom;
    }

    @Override
    public MolAtom getContainedObject() {
        return atom;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        // A new one-atom set point is built on each call, so callers never share a point instance.
        return new MAtomSetPoint(new MolAtom[] { atom });
    }

    @Override
    public void paintMarker(final Graphics2D g, MolPainterCommon common, MolPainterTransformations transformations, MDocument doc) {
        // The radius is a model-space constant times the scale; for example, a constant of 0.25 at
        // scale 40 gives r = 10, a 20-pixel box centred on the atom.
        final double r = HighlightDisplayConstants.ATOM_HIGHLIGHT_RADIUS * transformations.getTransformScale();
        final Point2D transformedLocation = transformations.transform(atom.getLocation());
        // Fills with g's current colour and state directly, since no copy of the graphics is made
        // here.
        g.fill(new Ellipse2D.Double(transformedLocation.getX() - r, transformedLocation.getY() - r, 2 * r, 2 * r));

        // The cast assumes the atom's parent is a Molecule. A null result means no enclosing
        // S-group, and then only the circle is drawn.
        final Sgroup extraSgroup = ((Molecule) atom.getParent()).findSmallestSgroupContaining(atom);
        if (extraSgroup != null) {
            new SgroupPO(extraSgroup).paintMarker(g, common, transformations, doc);
        }
    }
}
