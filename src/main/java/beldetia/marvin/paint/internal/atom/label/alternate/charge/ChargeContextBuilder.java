/*
 * Collects the values for a ChargeContext through chained with* setters and then validates them in
 * createChargeContext. The transform, both areas and the flag start with defaults: an
 * identity-constructed CTransform3D, empty Areas and no circled charge. The atom has no default,
 * so withAtom must be called before createChargeContext.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.charge;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;

import com.google.common.base.Preconditions;

import java.awt.geom.Area;

public class ChargeContextBuilder {
	private MolAtom atom;
	private CTransform3D transform = new CTransform3D();
	private Area chargeSign = new Area();
	private Area atomLabelArea = new Area();
	private boolean useCircledCharge = false;

	public ChargeContextBuilder(){}

	/**
	 * Each with* method overwrites its field and returns this builder for chaining. Passing null
	 * is accepted here but makes createChargeContext fail.
	 */
	public ChargeContextBuilder withAtom(MolAtom atom){
		this.atom = atom;
		return this;
	}

	public ChargeContextBuilder withTransform(CTransform3D transform) {
		this.transform = transform;
		return this;
	}

	public ChargeContextBuilder withChargeSign(Area chargeSign) {
		this.chargeSign = chargeSign;
		return this;
	}

	public ChargeContextBuilder withAtomLabelArea(Area atomLabelArea) {
		this.atomLabelArea = atomLabelArea;
		return this;
	}

	public ChargeContextBuilder withCircledCharge(boolean useCircledCharge){
		this.useCircledCharge = useCircledCharge;
		return this;
	}

	/**
	 * Throws NullPointerException from checkNotNull when the atom, transform or either area is
	 * null; otherwise it hands the fields to the ChargeContext constructor.
	 */
	public ChargeContext createChargeContext(){
		Preconditions.checkNotNull(atom,"atom must be not null!");
		Preconditions.checkNotNull(transform,"transform must be not null!");
		Preconditions.checkNotNull(chargeSign,"chargeSign must be not null!");
		Preconditions.checkNotNull(atomLabelArea,"atomLabelArea must be not null!");
		Preconditions.checkNotNull(useCircledCharge,"useCircledCharge must be not null!");
		return new ChargeContext(atom, transform, chargeSign, atomLabelArea, useCircledCharge);
	}
}
