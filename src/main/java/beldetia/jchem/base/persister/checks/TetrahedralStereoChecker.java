package beldetia.jchem.base.persister.checks;

import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;

/** Compares the configurations of the tetrahedral stereo centres. */
class TetrahedralStereoChecker extends StereoChecker {

    boolean isChecked(IStereoElement<?, ?> element) {
        // Uses the default agrees: the stereo-checked mappings from CDK already decide tetrahedral
        // centres.
        return element instanceof ITetrahedralChirality;
    }
}
