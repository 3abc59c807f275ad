/*
 * Represents an atom's charge label as the pointed target. The atom is the contained object and
 * also supplies the position. The marker is a filled circle in the control-point hit colour,
 * centred where the given calculator says the charge sits.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.position.ChargeAtomLabelPositionCalculator;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class ChargePO implements PointedObject {

    private final MolAtom atom;
    /**
     * Its position is used as-is for the centre. Unlike the other markers, it is not passed
     * through the transformations.
     */
    private ChargeAtomLabelPositionCalculator calculator;

    public ChargePO(final MolAtom atom, ChargeAtomLabelPositionCalculator calculator) {
        this.atom = atom;
        this.calculator = calculator;
    }

    @Override
    public MolAtom getContainedObject() {
        return atom;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        // The position is the atom's, not the charge label's centre.
        return new MAtomSetPoint(new MolAtom[] { atom });
    }

    @Override
    public void paintMarker(final Graphics2D g, MolPainterCommon common, MolPainterTransformations transformations, MDocument doc) {
        DPoint3 center = calculator.getPosition();
        // The radius scales with zoom; a constant of 0.2 at scale 30 gives a 12-pixel-wide circle.
        double r = HighlightDisplayConstants.CHARGE_HIGHLIGHT_RADIUS * transformations.getTransformScale();

        // The colour is changed only on this copy, so the caller's graphics keep their colour.
        Graphics2D paintTemp = (Graphics2D) g.create();
        paintTemp.setColor(HighlightDisplayConstants.MOBJECT_CONTROLPOINT_HIT_COLOR);
        paintTemp.fill(new Ellipse2D.Double(center.x - r, center.y - r, 2 * r, 2 * r));
        paintTemp.dispose();
    }
}
