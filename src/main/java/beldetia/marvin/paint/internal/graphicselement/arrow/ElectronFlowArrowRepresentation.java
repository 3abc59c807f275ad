/*
 * Draws an electron-flow arrow as a curved arrow, and can add a dashed line between two atoms.
 * That line appears only when the flow's sink is a pair of atoms with no sink bond, and the source
 * is a bond or one of those two atoms. The painter fills the line as the extra shape with
 * getExtraShapePaint. The dashes are built along the x axis from the origin;
 * createTransformedIncipient then turns them toward the second atom and moves them to the first
 * atom's view location.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MEFlow;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

class ElectronFlowArrowRepresentation extends CurvedArrowRepresentation {
    /**
     * Kept so that the sink and source, which the polyline fields do not hold, can be read when
     * the extra shape is built.
     */
    private MEFlow eflow;
    
    public ElectronFlowArrowRepresentation(MEFlow eflow, MolPainterTransformations transformations) {
        super(eflow, transformations);
        this.eflow = eflow;
    }

    @Override
    public Shape getExtraShape(CTransform3D transformation) {
        if (isSinkIncipent()) { //This only works if there are exactly two atoms.
            
            MolAtom[] bond = eflow.getSinkAtoms();

            // Stroke width and dash length follow the view scale. Example: at scale 30 the dash is
            // 7.7 and the step is 15.4; for atoms 100 apart, dashes start at 15.4, 30.8, 46.2,
            // 61.6 and 77.0. Leaving out the first and last 2*dash keeps a gap next to each atom.
            double strokeWidth = 0.064 * Math.abs(transformation.getScale());
            double dash = Math.abs(0.25666666666666665 * transformation.getScale());
            DPoint3 atom1Loc = new DPoint3();
            bond[0].getLocation(atom1Loc);
            DPoint3 atom2Loc = new DPoint3();
            bond[1].getLocation(atom2Loc);
            transformation.transform(atom1Loc);
            transformation.transform(atom2Loc);
            double length = atom1Loc.distance(atom2Loc);

            Path2D incipient = new Path2D.Double();
            for (double i = dash * 2; i < length - dash * 2; i += dash * 2) {
                incipient.moveTo(i, -strokeWidth / 2);
                incipient.lineTo(i + dash, -strokeWidth / 2);
                incipient.lineTo(i + dash, strokeWidth / 2);
                incipient.lineTo(i, strokeWidth / 2);
                incipient.closePath();
            }

            return createTransformedIncipient(incipient, transformation);
        }
        return new Area();
    }

    private final Shape createTransformedIncipient(Path2D s, CTransform3D transform) {
        // The condition is checked again so this helper gives an empty shape on its own when there
        // is no incipient bond.
        if (isSinkIncipent()) {
            MolAtom[] bond = eflow.getSinkAtoms();
            DPoint3 viwStart = new DPoint3(bond[0].getLocation());
            transform.transform(viwStart);
            DPoint3 viwEnd = new DPoint3(bond[1].getLocation());
            transform.transform(viwEnd);

            double theta = Math.atan2(viwEnd.y - viwStart.y, viwEnd.x - viwStart.x);

            AffineTransform transformation = AffineTransform.getRotateInstance(theta, 0, 0);
            // As in createTransformedShape, the rotation is applied first and the move to the
            // first atom second.
            transformation.preConcatenate(AffineTransform.getTranslateInstance(viwStart.x, viwStart.y));

            return s.createTransformedShape(transformation);
        }
        return new Area();
    }
    
    private boolean isSinkIncipent() {
        // The sink-atom array and its length are checked first, so the index reads in the next
        // test run only when exactly two sink atoms exist.
        boolean isSinkIncipientBond = eflow != null && eflow.getSinkBond() == null && 
                eflow.getSinkAtoms() != null && eflow.getSinkAtoms().length == 2;
        if (!isSinkIncipientBond) {
            return false;
        }
        boolean isIncipient = eflow.getSourceBond() != null
                || eflow.getSinkAtoms()[0] == eflow.getSourceAtom()
                || eflow.getSinkAtoms()[1] == eflow.getSourceAtom();
        return isSinkIncipientBond && isIncipient;
    }
}
