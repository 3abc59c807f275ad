package beldetia.sss.search.matcher.regionalized;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.Set;

/**
 * Bonding electrons of a set of aromatic bonds, counted as in a Kekule structure: two per bond plus
 * one per atom that gives a single pi electron to the system (such atoms pair up in the double bonds;
 * lone pair donors such as pyrrole N or furan O give none).
 */
final class AromaticElectronCountCalculator {

    private AromaticElectronCountCalculator() {
    }

    /**
     * Benzene gives 2 × 6 bonds + 6 carbons = 18; pyrrole gives 2 × 5 + 4 carbons = 14, since its
     * NH gives two electrons and adds nothing.
     */
    static int calculateAromaticElectronCount(Molecule mol, Set<MolBond> aromaticBonds) {
        Set<MolAtom> atoms = new HashSet<>();
        for (MolBond bond : aromaticBonds) {
            atoms.add(bond.getAtom1());
            atoms.add(bond.getAtom2());
        }
        int count = 2 * aromaticBonds.size();
        for (MolAtom atom : atoms) {
            // Only atoms giving exactly one pi electron add; those giving zero or two add nothing.
            count += piElectrons(atom) == 1 ? 1 : 0;
        }
        return count;
    }

    private static int piElectrons(MolAtom atom) {
        int aromaticBonds = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            int type = atom.getBond(i).getType();
            if (type == MolBond.DOUBLE) {
                return 0; // exocyclic double bond
            }
            aromaticBonds += type == MolBond.AROMATIC ? 1 : 0;
        }
        int neighbours = atom.getBondCount() + atom.getImplicitHcount();
        switch (atom.getAtno()) {
            case 5:
                return 0;
            case 6:
                // A neutral carbon gives 1, a cation 0 and an anion 2.
                return 1 - atom.getCharge();
            case 7:
            case 15:
                // A neutral atom with three neighbours and two aromatic bonds gives 2, as does any
                // anion. So a pyrrole-type N gives 2 and a pyridine-type N gives 1.
                return atom.getCharge() == 0 && neighbours == 3 && aromaticBonds == 2 || atom.getCharge() < 0 ? 2 : 1;
            case 8:
            case 16:
            case 34:
                return atom.getCharge() > 0 ? 1 : 2;
            default:
                return 1;
        }
    }
}
