package beldetia.jchem.base.persister.checks;

import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IStereoElement;

/** Compares the cis/trans configurations of the double bonds. */
class DoubleBondStereoChecker extends StereoChecker {

    boolean isChecked(IStereoElement<?, ?> element) {
        // Uses the default agrees: the stereo-checked mappings from CDK already decide double
        // bonds.
        return element instanceof IDoubleBondStereochemistry;
    }
}
