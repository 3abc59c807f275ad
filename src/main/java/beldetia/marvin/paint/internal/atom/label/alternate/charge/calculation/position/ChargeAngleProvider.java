/*
 * Supplies the default angle at which an atom's charge sign is drawn. It passes a 15-degree
 * threshold to AngleProvider and tries a short list of preferred angles in order, using the
 * inherited ligand-conflict check to choose among them.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.position;

import beldetia.marvin.paint.internal.atom.label.AngleProvider;
import beldetia.marvin.paint.internal.atom.label.Angles;
import beldetia.marvin.paint.internal.atom.label.AtomWrapper;
import beldetia.struc.MolAtom;

import com.google.common.collect.ImmutableList;

import java.util.List;

class ChargeAngleProvider extends AngleProvider{
	private static final double TRESHOLD_ANGLE = Angles.ANGLE_15.asRadian();

	public ChargeAngleProvider(MolAtom atom) {
		super(new AtomWrapper(atom), TRESHOLD_ANGLE);
	}

	ChargeAngleProvider(AtomWrapper atomWrapper){
		super(atomWrapper, TRESHOLD_ANGLE);
	}

	@Override
	public double calculateDefault() {
		List<Double> angles = getSelectedAnglesForCharge();
		Double defaultValue = Angles.ANGLE_30.asRadian();
		for(Double angle : angles){
			if(!hasConflictingLigand(angle)){
				return angle;
			}
		}
		return defaultValue;
	}
	private List<Double> getSelectedAnglesForCharge() {
		ImmutableList.Builder<Double> angles = ImmutableList.<Double>builder();
		angles.add(Angles.ANGLE_30.asRadian());
		angles.add(Angles.ANGLE_45.asRadian());
		angles.add(Angles.ANGLE_75.asRadian());
		return angles.build();
	}
}
