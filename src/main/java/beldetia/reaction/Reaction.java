package beldetia.reaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

/**
 * The changes of a mapped reaction. Reactant and product atoms of equal map number are the same atom; a bond
 * is broken if its reactant atoms are not bonded in the products, formed in the reverse case, and changed if
 * its type differs. The atoms of these bonds, on either side, are the changing atoms (the reacting centre).
 * Atom and bond indices are those of the whole reaction ({@link RxnMolecule#getAtom(int)}).
 */
public class Reaction {

    private RxnMolecule rxn;
    /**
     * Rows as described at getChangingBondData, in the order found.
     */
    private final List<int[]> bondData = new ArrayList<>();
    /**
     * TreeSets keep the indices ascending and without duplicates.
     */
    private final Set<Integer> reactantAtoms = new TreeSet<>();
    private final Set<Integer> productAtoms = new TreeSet<>();

    /**
     * Sets the reaction and finds its changes.
     *
     * @param rxn the mapped reaction
     * @param strict every heavy product atom must have a reactant atom of the same map number
     * @param orderChanges whether a change of bond type is a change
     * @param chargeChanges whether a change of charge or radical makes the atom a changing atom
     * @throws ReactionException if there are no reactants or no products, a map number occurs twice on one
     *         side, or, strict, a heavy product atom has no counterpart
     */
    public void setReaction(RxnMolecule rxn, boolean strict, boolean orderChanges, boolean chargeChanges)
            throws ReactionException {
        // Checked before any state changes, so this failure keeps the previous results; later
        // failures leave them cleared or partly filled.
        if (rxn.getReactantCount() == 0 || rxn.getProductCount() == 0) {
            throw new ReactionException("The reaction has no reactant or no product");
        }
        this.rxn = rxn;
        bondData.clear();
        reactantAtoms.clear();
        productAtoms.clear();
        // Map number 0 means unmapped and is never a key.
        Map<Integer, MolAtom> reactantByMap = byMap(rxn.getReactants());
        Map<Integer, MolAtom> productByMap = byMap(rxn.getProducts());
        for (Molecule m : rxn.getProducts()) {
            for (MolAtom a : m.getAtomArray()) {
                // Hydrogens need no counterpart, even when strict.
                if (strict && a.getAtno() != 1 && partner(a, reactantByMap) == null) {
                    throw new ReactionException("Unmapped product atom " + (rxn.indexOf(a) + 1));
                }
                MolAtom r = partner(a, reactantByMap);
                // Marks both atoms even when none of their bonds change.
                if (chargeChanges && r != null
                        && (r.getCharge() != a.getCharge() || r.getRadicalCount() != a.getRadicalCount())) {
                    reactantAtoms.add(rxn.indexOf(r));
                    productAtoms.add(rxn.indexOf(a));
                }
            }
        }
        for (Molecule m : rxn.getReactants()) {
            for (MolBond b : m.getBondArray()) {
                MolBond other = partnerBond(b, productByMap);
                // With no bonded counterpart, the bond is broken only if at least one of its atoms
                // is mapped across; bonds among atoms that leave unmapped are ignored. With a
                // counterpart, a type change counts only with orderChanges.
                if (other == null ? hasPartner(b, productByMap) : orderChanges && other.getType() != b.getType()) {
                    addChange(b, other, reactantByMap, productByMap);
                }
            }
        }
        for (Molecule m : rxn.getProducts()) {
            for (MolBond b : m.getBondArray()) {
                // Type changes were recorded in the reactant loop, so only formed bonds are added
                // here.
                if (partnerBond(b, reactantByMap) == null && hasPartner(b, reactantByMap)) {
                    addChange(null, b, reactantByMap, productByMap);
                }
            }
        }
    }

    /**
     * The changing atoms of one side, ascending.
     *
     * @param withHydrogens whether hydrogen atoms are listed
     * @param side 1 for the reactants, 2 for the products
     */
    public int[] getChangingAtoms(boolean withHydrogens, int side) {
        // Valid only after setReaction. Any side other than 1 gives the products.
        return (side == 1 ? reactantAtoms : productAtoms).stream()
                .filter(i -> withHydrogens || rxn.getAtom(i).getAtno() != 1).mapToInt(Integer::intValue).toArray();
    }

    /**
     * One row per changing bond: {reactant bond index or -1, reactant bond type or 0, product bond type or 0,
     * product bond index or -1}.
     *
     * @param withHydrogens whether bonds to hydrogen atoms are listed
     */
    public int[][] getChangingBondData(boolean withHydrogens) {
        List<int[]> rows = new ArrayList<>();
        for (int[] row : bondData) {
            // A formed bond has no reactant index, so its product bond is checked.
            MolBond b = rxn.getBond(row[0] != -1 ? row[0] : row[3]);
            // && binds tighter than ||: without withHydrogens, a bond with a hydrogen at either
            // end is left out.
            if (withHydrogens || b.getAtom1().getAtno() != 1 && b.getAtom2().getAtno() != 1) {
                rows.add(row);
            }
        }
        return rows.toArray(new int[0][]);
    }

    /**
     * Adds the row and marks the atoms of each given bond on its side and their mapped partners on
     * the other; a broken reactant C-O adds both reactant atoms and, where mapped, their product
     * atoms.
     */
    private void addChange(MolBond reactantBond, MolBond productBond, Map<Integer, MolAtom> reactantByMap,
            Map<Integer, MolAtom> productByMap) {
        bondData.add(new int[] {reactantBond == null ? -1 : rxn.indexOf(reactantBond),
            reactantBond == null ? 0 : reactantBond.getType(), productBond == null ? 0 : productBond.getType(),
            productBond == null ? -1 : rxn.indexOf(productBond)});
        for (MolBond b : new MolBond[] {reactantBond, productBond}) {
            if (b != null) {
                boolean reactant = b == reactantBond;
                for (MolAtom a : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
                    MolAtom other = partner(a, reactant ? productByMap : reactantByMap);
                    (reactant ? reactantAtoms : productAtoms).add(rxn.indexOf(a));
                    if (other != null) {
                        (reactant ? productAtoms : reactantAtoms).add(rxn.indexOf(other));
                    }
                }
            }
        }
    }

    private static Map<Integer, MolAtom> byMap(Molecule[] side) throws ReactionException {
        Map<Integer, MolAtom> result = new HashMap<>();
        for (Molecule m : side) {
            for (MolAtom a : m.getAtomArray()) {
                // put returns the earlier atom with this map number, which makes it a duplicate.
                if (a.getAtomMap() != 0 && result.put(a.getAtomMap(), a) != null) {
                    throw new ReactionException("Map number " + a.getAtomMap() + " occurs twice on one side");
                }
            }
        }
        return result;
    }

    private static MolAtom partner(MolAtom a, Map<Integer, MolAtom> otherSide) {
        return a.getAtomMap() == 0 ? null : otherSide.get(a.getAtomMap());
    }

    private static boolean hasPartner(MolBond b, Map<Integer, MolAtom> otherSide) {
        return partner(b.getAtom1(), otherSide) != null || partner(b.getAtom2(), otherSide) != null;
    }

    private static MolBond partnerBond(MolBond b, Map<Integer, MolAtom> otherSide) {
        MolAtom a1 = partner(b.getAtom1(), otherSide);
        MolAtom a2 = partner(b.getAtom2(), otherSide);
        // Null if either atom has no partner or the two partners are not bonded.
        return a1 == null || a2 == null ? null : a1.getBondTo(a2);
    }
}
