/*
 * Maps an S-group type to a new S-group of the matching class for the given molecule, without
 * adding it to that molecule.
 */
package beldetia.struc;

import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Creates an S-group of the class that fits its type (not yet added to the molecule).
 */
public final class SgroupFactory {

    private SgroupFactory() {
    }

    public static Sgroup createSgroup(Molecule mol, SgroupType type) {
        // Switching on a null type throws NullPointerException before any case is tried.
        switch (type) {
            case SUPERATOM:
                return new SuperatomSgroup(mol);
            case AMINOACID:
                return new AminoAcidSgroup(mol);
            case DATA:
                return new DataSgroup(mol);
            case MULTIPLE:
                return new MultipleSgroup(mol, false);
            case MULTICENTER:
                return new MulticenterSgroup(mol);
            // All seven polymer types share RepeatingUnitSgroup; the type is passed on with "eu",
            // so it still tells them apart.
            case SRU:
            case COPOLYMER:
            case MONOMER:
            case CROSSLINK:
            case GRAFT:
            case MODIFICATION:
            case ANYPOLYMER:
                return new RepeatingUnitSgroup(mol, "eu", type);
            // GENERIC, COMPONENT, MIXTURE and FORMULATION end up here as plain Sgroup objects.
            default:
                return new Sgroup(mol, type);
        }
    }
}
