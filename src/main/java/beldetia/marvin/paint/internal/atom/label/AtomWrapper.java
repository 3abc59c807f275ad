/*
 * A thin wrapper over a MolAtom that exposes only its location and ligands, the data AngleProvider
 * reads.
 */
package beldetia.marvin.paint.internal.atom.label;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

public class AtomWrapper {
    private final MolAtom atom;

    public AtomWrapper(MolAtom atom) {
        this.atom = atom;
    }

    public DPoint3 getLocation() {
        return atom.getLocation();
    }

    public MolAtom[] getLigands() {
        return atom.getLigands();
    }
}
