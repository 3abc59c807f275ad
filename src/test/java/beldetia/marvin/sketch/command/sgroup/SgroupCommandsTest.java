package beldetia.marvin.sketch.command.sgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateComponentSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateMultipleSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreatePolymerSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateSimpleSgroupCommand;
import beldetia.marvin.util.SgroupTypeExchanger;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;
import org.junit.jupiter.api.Test;

class SgroupCommandsTest {

    /** Runs the command on a chain C0-C1-C2-C3 and a lone O4 with the given atoms selected; the S-group made. */
    private static Sgroup create(RunnableSketchCommand cmd, int... selected) {
        Molecule mol = new Molecule();
        for (int i = 0; i < 5; i++) {
            mol.add(new MolAtom(i < 4 ? 6 : 8, 1.5 * i, 0, 0));
        }
        for (int i = 0; i < 3; i++) {
            mol.add(new MolBond(mol.getAtom(i), mol.getAtom(i + 1)));
        }
        MolEditor editor = new MolEditor();
        editor.setMol(mol);
        for (int i : selected) {
            ((SelectionMolecule) editor.getSelection().getMainMoleculeGraph()).add(mol.getAtom(i));
        }
        cmd.execute(editor);
        Sgroup sg = editor.getMol().getSgroup(0);
        assertTrue(editor.undo());
        assertEquals(0, editor.getMol().getSgroupCount());
        return sg;
    }

    @Test
    void simpleSgroupOfSelectionWithBracketsAndChargeDigit() {
        Sgroup sg = create(new CreateSimpleSgroupCommand("1", 26, MBracket.T_ROUND), 1, 2);
        assertEquals(SgroupType.GENERIC, sg.getSgroupType());
        assertEquals(2, sg.getAtomCount());
        assertEquals(1, sg.getChargeLocation());
        assertEquals(MBracket.T_ROUND, sg.getBrackets().get(0).getType());
    }

    @Test
    void componentTakesWholeFragmentAndChargeDigitOnlyIfCharged() {
        Sgroup plain = create(new CreateComponentSgroupCommand(SgroupTypeExchanger.MIXTURE, "c1", false, 0), 1);
        assertEquals(SgroupType.MIXTURE, plain.getSgroupType());
        assertEquals(4, plain.getAtomCount());
        assertEquals("c1", plain.getSubscript());
        assertEquals(0, plain.getChargeLocation());
        Sgroup charged = create(new CreateComponentSgroupCommand(SgroupTypeExchanger.MIXTURE, "c12", true, 0), 4);
        assertEquals("c1", charged.getSubscript());
        assertEquals(2, charged.getChargeLocation());
        assertEquals(1, charged.getAtomCount());
    }

    @Test
    void multipleSgroupSubscriptIsTheCount() {
        Sgroup sg = create(new CreateMultipleSgroupCommand("3", 0), 1, 2);
        assertTrue(sg instanceof MultipleSgroup);
        assertEquals("3", sg.getSubscript());
        assertEquals(1, sg.getBracketCount());
    }

    @Test
    void polymerConnectivitySubscriptSubtypeAndCharge() {
        RepeatingUnitSgroup sru = (RepeatingUnitSgroup) create(new CreatePolymerSgroupCommand("ht n", 19, 0), 1, 2);
        assertEquals(SgroupType.SRU, sru.getSgroupType());
        assertEquals(Sgroup.CONN_HT, sru.getConnectivity());
        assertEquals("n", sru.getSubscript());
        RepeatingUnitSgroup copolymer = (RepeatingUnitSgroup) create(new CreatePolymerSgroupCommand("eu m", 22, 0), 1);
        assertEquals(SgroupType.COPOLYMER, copolymer.getSgroupType());
        assertEquals(1, copolymer.getSubType());
        RepeatingUnitSgroup charged = (RepeatingUnitSgroup) create(new CreatePolymerSgroupCommand("hh n2", 28, 0), 1);
        assertEquals(Sgroup.CONN_HH, charged.getConnectivity());
        assertEquals("n", charged.getSubscript());
        assertEquals(2, charged.getChargeLocation());
    }

    @Test
    void expandWithNothingPointedExpandsContractedGroups() {
        Molecule mol = new Molecule();
        mol.add(new MolAtom(6, 0, 0, 0));
        mol.add(new MolAtom(8, 1.5, 0, 0));
        mol.add(new MolBond(mol.getAtom(0), mol.getAtom(1)));
        SuperatomSgroup sup = new SuperatomSgroup(mol);
        mol.addSgroup(sup);
        sup.add(mol.getAtom(1));
        sup.contract();
        MolEditor editor = new MolEditor();
        editor.setMol(mol);
        new ExpandSgroupCommand(null, true).execute(editor);
        assertEquals(8, editor.getMol().getAtom(1).getAtno());
        editor.undo();
        assertFalse(((SuperatomSgroup) editor.getMol().getSgroup(0)).isExpanded());
    }
}
