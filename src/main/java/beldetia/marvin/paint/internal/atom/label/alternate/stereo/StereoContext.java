package beldetia.marvin.paint.internal.atom.label.alternate.stereo;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;

import java.awt.geom.Area;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StereoContext {

    /**
     * Margin in model units, scaled by the transform, e.g. scale 25 gives a margin of 1.0.
     */
    private static final double ATOMMARGIN = 0.04;

    /**
     * Atom, which is has a stereo painter label
     */
    private MolAtom atom;

    /**
     * Atom coordinate transform matrix
     */
    private CTransform3D transformMatrix;

    /**
     * Atom label area which has a stereo painter label
     */
    private Area atomLabelArea;

    /**
     * Circled substitute character for charge
     */
    private boolean chargeWithCircle;

    /**
     * Package-private; callers go through StereoContextBuilder, which checks the references for
     * null first.
     */
    StereoContext(MolAtom atom, CTransform3D transformMatrix, Area atomLabelArea, boolean chargeWithCircle) {

        this.atom = atom;
        this.transformMatrix = transformMatrix;
        this.atomLabelArea = atomLabelArea;
        this.chargeWithCircle = chargeWithCircle;
    }

    public  double getScale(){
        return this.transformMatrix.getScale();
    }


    public double getAtomMargin(){
        return ATOMMARGIN * this.transformMatrix.getScale();
    }
}
