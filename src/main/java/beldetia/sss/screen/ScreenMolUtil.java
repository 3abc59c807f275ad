/*
 * Calls the package-private ScreenMol.fingerprint with standard bits off and exploratory bits on
 * over all atoms, returning the ring-including array.
 */
package beldetia.sss.screen;

import beldetia.struc.Molecule;

public class ScreenMolUtil {

	public static byte[] getExploratoryFingerprint(final Molecule m, final int numberOfBytes, final int numberOfEdges, final int numberOfOnes, final int aromatization, final boolean calcWithRings){
		return ScreenMol.fingerprint(m, null, numberOfBytes, numberOfEdges, numberOfOnes, aromatization, calcWithRings, false, true);
	}

}
