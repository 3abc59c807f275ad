/*
 * Exercises Molecule on a hand-built Kekulé benzene and single atoms: atom removal with bond table
 * upkeep, deep cloning, implicit hydrogens and valence errors, aromatize and dearomatize, reaction
 * components, and 2D wedge chirality.
 */
package beldetia.struc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import beldetia.core.util.BondTable;
import beldetia.struc.sgroup.SuperatomSgroup;

class MoleculeTest {

    /** Benzene in Kekulé form (2D ring). */
    private static Molecule benzene() {
        Molecule m = new Molecule();
        for (int i = 0; i < 6; i++) {
            m.add(new MolAtom(6, Math.cos(i * Math.PI / 3), Math.sin(i * Math.PI / 3), 0));
        }
        for (int i = 0; i < 6; i++) {
            // Bond i joins atom i to atom (i + 1) % 6, so bond 5 closes the ring at atom 0; even
            // indices are double, giving three alternating double bonds.
            m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), i % 2 == 0 ? MolBond.DOUBLE : MolBond.SINGLE));
        }
        m.setDim(2);
        return m;
    }

    @Test
    void removeAtomKeepsBondsNeighboursAndBondTableConsistent() {
        Molecule m = benzene();
        // Removing atom 1 drops bonds 0-1 and 1-2 and shifts later atoms down, so old atom 2
        // becomes index 1 and old atom 5 index 4, each end left with one bond.
        m.removeAtom(m.getAtom(1));
        assertEquals(5, m.getAtomCount());
        assertEquals(4, m.getBondCount());
        assertEquals(1, m.getAtom(0).getBondCount());
        assertEquals(1, m.getAtom(1).getBondCount());
        BondTable table = m.getBondTable();
        // The bond table follows the new indices: atom 0 still bonds to old atom 5, now index 4,
        // and has no bond to index 1.
        assertEquals(m.indexOf(m.getAtom(0).getBond(0)), table.getBondIndex(0, 4));
        assertEquals(BondTable.DEFAULT_VALUE, table.getBondIndex(0, 1));
    }

    @Test
    void cloneIsDeepWithPropertiesAndSgroups() {
        Molecule m = benzene();
        m.setProperty("ID", "7");
        SuperatomSgroup sg = new SuperatomSgroup(m);
        m.setSgroupParent(m.getAtom(0), sg, true);
        // The clone's atoms, bonds and sgroups point at each other and at the clone, and changing
        // the clone leaves the original's charge and property as they were.
        Molecule c = m.clone();
        c.getAtom(0).setCharge(1);
        c.setProperty("ID", "8");
        assertEquals(0, m.getAtom(0).getCharge());
        assertEquals("7", m.getProperty("ID"));
        assertSame(c, c.getAtom(0).getParent());
        assertSame(c.getAtom(0), c.getBond(0).getAtom1());
        assertSame(c.getAtom(0), c.getSgroup(0).getAtom(0));
        assertNotSame(sg, c.getSgroup(0));
    }

    @Test
    void implicitHydrogensFollowStandardValences() {
        // Each row is atomic number, charge and expected implicit hydrogen count, for example 7,
        // 1, 4 for a positive nitrogen.
        int[][] atnoChargeH = {{6, 0, 4}, {7, 0, 3}, {8, 0, 2}, {7, 1, 4}, {8, -1, 1}, {6, 1, 3}, {16, 0, 2}};
        for (int[] c : atnoChargeH) {
            MolAtom a = new MolAtom(c[0]);
            a.setCharge(c[1]);
            new Molecule().add(a);
            assertEquals(c[2], a.getImplicitHcount(), MolAtom.symbolOf(c[0]) + c[1]);
        }
        MolAtom n = new MolAtom(7);
        Molecule m = new Molecule();
        m.add(n);
        // Four explicit hydrogens on a neutral N exceed the three it takes implicitly, and
        // valenceCheck flags this as a valence error.
        for (int i = 0; i < 4; i++) {
            MolAtom h = new MolAtom(1);
            m.add(h);
            m.add(new MolBond(n, h));
        }
        m.valenceCheck();
        assertEquals(4, n.getExplicitHcount());
        assertTrue(n.hasValenceError());
    }

    @Test
    void aromatizeAndDearomatizeKeepHydrogens() {
        Molecule m = benzene();
        m.aromatize();
        assertTrue(MolBondUtil.hasBondWithType(m, MolBond.AROMATIC));
        assertEquals(1, m.getAtom(0).getImplicitHcount());
        // Turning aromatic atom 0 into N before dearomatize gives a pyridine ring: three double
        // bonds and no hydrogen on the N.
        m.getAtom(0).setAtno(7);
        m.dearomatize();
        int doubles = 0;
        for (MolBond b : m.getBondArray()) {
            doubles += b.getType() == MolBond.DOUBLE ? 1 : 0;
        }
        assertEquals(3, doubles);
        assertEquals(0, m.getAtom(0).getImplicitHcount());
    }

    @Test
    void reactionShowsComponentAtomsAndFindsItself() {
        RxnMolecule r = new RxnMolecule();
        r.addComponent(benzene(), RxnMolecule.REACTANTS);
        r.addComponent(benzene(), RxnMolecule.PRODUCTS);
        assertEquals(12, r.getAtomCount());
        assertSame(r, RxnMolecule.getReaction(r.getProduct(0)));
        // Removing reaction atom 0 takes it from the first reactant; the upper 32 bits of a
        // component ID hold the component kind, and an atom outside the reaction yields no
        // component.
        r.removeAtom(r.getAtom(0));
        assertEquals(11, r.getAtomCount());
        assertEquals(5, r.getReactant(0).getAtomCount());
        assertEquals(RxnMolecule.PRODUCTS, r.getComponentID(r.getAtom(10)) >> 32);
        assertNull(r.getComponent(r.getComponentID(new MolAtom(6))));
    }

    @Test
    void stereocentreWedgedOnlyAtItsExplicitHydrogenIsChiral() {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        m.add(c);
        // Br, Cl, F and H lie at 0, 90, 180 and 270 degrees, and only the bond to H (i == 3)
        // carries a DOWN wedge.
        int[] atno = {35, 17, 9, 1};
        for (int i = 0; i < 4; i++) {
            MolAtom l = new MolAtom(atno[i], Math.cos(i * Math.PI / 2), Math.sin(i * Math.PI / 2), 0);
            m.add(l);
            m.add(new MolBond(c, l, MolBond.SINGLE | (i == 3 ? MolBond.DOWN : 0)));
        }
        m.setDim(2);
        assertEquals(MoleculeGraph.CHIRALITY_S, m.getChirality(0));
    }
}
