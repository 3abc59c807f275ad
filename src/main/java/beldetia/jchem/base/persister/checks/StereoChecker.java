package beldetia.jchem.base.persister.checks;

import beldetia.formats.CdkConverter;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.isomorphism.AtomMatcher;
import org.openscience.cdk.isomorphism.BondMatcher;
import org.openscience.cdk.isomorphism.VentoFoggia;

/**
 * Compares one kind of stereo configuration, perceived by CDK from wedges, coordinates or parities: both
 * molecules have as many stereo elements of that kind, and some atom-to-atom mapping between them keeps the
 * configurations (CDK checks tetrahedral centres and double bonds; {@link #agrees} the other kinds).
 */
abstract class StereoChecker implements PersistencyChecker {

    public boolean check(Molecule incoming, Molecule persistedCandidate) {
        IAtomContainer in = checkedStereo(incoming);
        IAtomContainer stored = checkedStereo(persistedCandidate);
        int count = count(in);
        // Differing counts fail at once. With none on either side, nothing is left to match, and
        // the check passes.
        if (count != count(stored) || count == 0) {
            return count == count(stored);
        }
        // Matches atoms by element only and bonds of any order. stereochemistry() keeps only the
        // mappings CDK finds stereo-consistent.
        for (int[] mapping : VentoFoggia.findIdentical(in, AtomMatcher.forElement(), BondMatcher.forAny())
                .matchAll(stored).stereochemistry()) {
            // The first mapping that agrees is enough; symmetric structures may give several.
            if (agrees(in, stored, mapping)) {
                return true;
            }
        }
        return false;
    }

    private IAtomContainer checkedStereo(Molecule molecule) {
        IAtomContainer container = CdkConverter.toCdk(molecule);
        List<IStereoElement> kept = new ArrayList<>();
        for (IStereoElement<?, ?> element : container.stereoElements()) {
            if (isChecked(element)) {
                kept.add(element);
            }
        }
        // Only the checked kind stays, so the other kinds do not affect the count or the mappings.
        container.setStereoElements(kept);
        return container;
    }

    private static int count(IAtomContainer container) {
        int count = 0;
        for (IStereoElement<?, ?> element : container.stereoElements()) {
            count++;
        }
        return count;
    }

    abstract boolean isChecked(IStereoElement<?, ?> element);

    /** Whether the configurations the mapping (incoming atom index to stored atom index) pairs agree. */
    boolean agrees(IAtomContainer incoming, IAtomContainer stored, int[] mapping) {
        // Default: a stereo-consistent mapping is enough.
        return true;
    }
}
