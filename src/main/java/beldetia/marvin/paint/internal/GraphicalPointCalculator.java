package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

/**
 * Calculates graphical (screen) points of model points for a painter.
 */
public class GraphicalPointCalculator {

    private final MolPainterCommon common;
    private final MolPainterTransformations transformations;

    public GraphicalPointCalculator(MolPainterCommon common, MolPainterTransformations transformations) {
        this.common = common;
        this.transformations = transformations;
    }

    /**
     * Transforms the model point to screen coordinates in place.
     */
    public void calcGP(DPoint3 p) {
        // Locking serialises transforms with other code that locks the same MolPainterCommon.
        synchronized (common) {
            transformations.transform(p);
        }
    }

    public CTransform3D getTransformMatrix() {
        return transformations.getTransformMatrix();
    }

    /**
     * This is the live instance, not a copy. Changing it changes later transforms, and its inverse
     * is not updated.
     */
    public CTransform3D getViewTransformMatrix() {
        return transformations.getViewTransform();
    }
}
