package beldetia.sss.screen;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Decides which paths the path fingerprint walks and how aromaticity of their bonds is taken.
 */
public interface PathFilter {

    /** the bond is taken as written */
    int AROM_ORIG = 0;
    /** the bond is taken both as aromatic and as written */
    int AROM_ANY = 1;
    /** the bond is aromatic if the previous one was taken as aromatic */
    int AROM_SAME = 2;
    /** the bond is taken only as aromatic if the previous one was, else both ways */
    int AROM_IMPLIES_AROM = 3;
    /** the bond is taken both ways if the previous one was taken as aromatic, else as written */
    int NONAROM_IMPLIES_NONAROM = 4;

    /**
     * @return whether the path of the first len atoms may be continued with the next atom
     */
    boolean isCompatible(MolAtom next, MolAtom[] path, int len);

    /**
     * @return whether the bond may be aromatic or not, depending on the rest of the structure
     */
    boolean isAmbiguousAromaticBond(MolBond bond);

    /**
     * @return how the aromaticity of the bond from node to next is taken, one of the constants above
     */
    int getLogicalAromaticity(MolAtom prev, MolAtom node, MolAtom next, MolBond prevBond, MolBond bond);
}
