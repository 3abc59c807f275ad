package beldetia.reaction;

import java.util.HashSet;
import java.util.Set;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

/**
 * Tests on the atom-to-atom mapping of a reaction.
 */
public final class ReactionUtil {

    private ReactionUtil() {
    }

    /** Whether every reactant and every product has at least one mapped atom. */
    public static boolean areAllReactionComponentsMapped(RxnMolecule rxn) {
        for (Molecule m : rxn.getReactants()) {
            if (!hasMappedAtom(m)) {
                return false;
            }
        }
        for (Molecule m : rxn.getProducts()) {
            if (!hasMappedAtom(m)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether every heavy atom of the products carries a map number that a reactant atom carries too. Product
     * atoms come from the reactants, so only then are the changes of every product atom seen; reactant atoms
     * may leave unmapped.
     */
    public static boolean areAllChangingAtomsMapped(RxnMolecule rxn) {
        Set<Integer> reactantMaps = new HashSet<>();
        for (Molecule m : rxn.getReactants()) {
            for (MolAtom a : m.getAtomArray()) {
                // Map 0 is added too; it does no harm because unmapped product atoms fail before
                // the lookup.
                reactantMaps.add(a.getAtomMap());
            }
        }
        for (Molecule m : rxn.getProducts()) {
            for (MolAtom a : m.getAtomArray()) {
                // Hydrogens are exempt, as in the strict check of Reaction.setReaction.
                if (a.getAtno() != 1 && (a.getAtomMap() == 0 || !reactantMaps.contains(a.getAtomMap()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Map number 0 means the atom is unmapped.
     */
    private static boolean hasMappedAtom(Molecule m) {
        for (MolAtom a : m.getAtomArray()) {
            if (a.getAtomMap() != 0) {
                return true;
            }
        }
        return false;
    }
}
