/*
 * Holds the inputs for placing an atom's charge sign: the atom, the view transform, the
 * unpositioned charge sign shape, the atom label area and the circled-charge flag. The constructor
 * is package-private, so ChargeContextBuilder creates instances. The getters derive a transformed
 * atom location, a scaled margin and the label's larger dimension.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.charge;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class ChargeContext {

	private MolAtom atom;
	private CTransform3D transform;
	private Area chargeSign;
	private Area atomLabelArea;
	private boolean useCircledCharge;
	private static double ATOMMARGIN = 0.04;


	ChargeContext(MolAtom atom,
				  CTransform3D transform,
				  Area chargeSign,
				  Area atomLabelArea,
				  boolean useCircledCharge) {
		this.transform = transform;
		this.atom = atom;
		this.chargeSign = chargeSign;
		this.atomLabelArea = atomLabelArea;
		this.useCircledCharge = useCircledCharge;
	}


	/**
	 * Applies the transform in place to the point that getLocation returns, then returns that same
	 * point.
	 */
	public DPoint3 getTransformedAtomLocation(){
		DPoint3 loc = getAtom().getLocation();
		transform.transform(loc);
		return loc;
	}
	/**
	 * Converts the fixed margin to screen units. For example, a transform scale of 25 gives 0.04 *
	 * 25 = 1.0.
	 */
	public double getAtomMargin() {
		return ATOMMARGIN * transform.getScale();
	}

	public Area getAtomLabelArea() {
		return this.atomLabelArea;
	}
	public Area getChargeSignArea(){
		return this.chargeSign;
	}
	public boolean hasCharge() {
		return getAtom().hasCharge();
	}

	public MolAtom getAtom() {
		return atom;
	}

	public CTransform3D getTransform() {
		return transform;
	}

	/**
	 * Returns the larger of the label bounds' width and height, for example 12 for a 12 x 8 label.
	 */
	public double getAtomAreaMaxBound(){
		Rectangle2D r = atomLabelArea.getBounds2D();
		return r.getWidth() > r.getHeight() ? r.getWidth() : r.getHeight();
	}

	public void setAtom(MolAtom atom) {
		this.atom = atom;
	}

	public void setUseCircledCharge(boolean useCircledCharge) {
		this.useCircledCharge = useCircledCharge;
	}

	public boolean isUseCircledCharge() {
		return useCircledCharge;
	}


}
