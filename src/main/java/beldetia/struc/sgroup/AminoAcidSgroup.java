package beldetia.struc.sgroup;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

/**
 * Superatom S-group of an amino acid residue (e.g. Ala, Gly) in a peptide chain.
 */
public class AminoAcidSgroup extends SuperatomSgroup {

    private static final long serialVersionUID = 1L;

    public AminoAcidSgroup(Molecule parent) {
        super(parent, SgroupType.AMINOACID);
    }

    @Override
    protected Sgroup newInstance(Molecule m) {
        // Returns this subclass, so copies stay amino acid groups.
        return new AminoAcidSgroup(m);
    }
}
