/*
 * Collects the values for a StereoContext through chained setters and then creates the context.
 * Before creating it, the builder checks that the atom, transform and label area are set. The
 * setters can be called in any order, and the last value given wins. If chargeWithCircle is never
 * set, it stays false.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.stereo;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;

import com.google.common.base.Preconditions;

import java.awt.geom.Area;

public class StereoContextBuilder {

    private MolAtom atom;

    private CTransform3D transformMatrix;

    private Area atomLabelArea;

    private boolean chargeWithCircle;

    public StereoContextBuilder withAtom(MolAtom atom) {
        this.atom = atom;
        return this;
    }

    public StereoContextBuilder withTransform(CTransform3D transformMatrix) {
        this.transformMatrix = transformMatrix;
        return this;
    }

    public StereoContextBuilder withAtomLabelArea(Area atomLabelArea) {
        this.atomLabelArea = atomLabelArea;
        return this;
    }

    public StereoContextBuilder withCircledCharge(boolean chargeWithCircle) {
        this.chargeWithCircle = chargeWithCircle;
        return this;
    }

    public StereoContext createStereoContext() {

        Preconditions.checkNotNull(this.atom, "atom must be not null!");
        Preconditions.checkNotNull(this.transformMatrix, "transformMatrix must be not null!");
        Preconditions.checkNotNull(this.atomLabelArea, "atomLabelArea must be not null!");
        Preconditions.checkNotNull(this.chargeWithCircle, "chargeWithCircle must be not null!");

        // The StereoContext constructor is package-private, so classes outside this package get a
        // context through this builder.
        return new StereoContext(this.atom, this.transformMatrix, this.atomLabelArea, this.chargeWithCircle);
    }
}
