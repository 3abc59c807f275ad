/*
 * Builds a 2-pyridone generic tautomer whose first three atoms form a tautomer region, and checks
 * the region Regionalized gives each bond of a second copy of the structure.
 */
package beldetia.sss.search.matcher.regionalized;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import beldetia.formats.MolImporter;
import beldetia.sss.search.tautomer.TautomerUtil;
import beldetia.struc.BondType;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

class RegionalizedTest {

    @Test
    void tautomerRegionCountsTheElectronsOfItsBonds() throws Exception {
        // 2-pyridone: the O=C-N amide part is the tautomer region of its generic tautomer
        Molecule genericTautomer = MolImporter.importMol("O=C1NC=CC=C1");
        DataSgroup region = new DataSgroup(genericTautomer);
        region.setFieldName(TautomerUtil.TAUTOMER_REGION);
        // Atoms 0 to 2 are O, C and N in SMILES order, so bonds 0 (O=C) and 1 (C-N) fall inside
        // the region: 2 bonds with 4 + 2 = 6 electrons.
        for (int i = 0; i < 3; i++) {
            genericTautomer.setSgroupParent(genericTautomer.getAtom(i), region, true);
        }
        // An unnamed data sgroup is added as well; regions still has length 1, so only the sgroup
        // named as a tautomer region becomes a region.
        genericTautomer.addSgroup(new DataSgroup(genericTautomer));
        Regionalized regionalized = new Regionalized(genericTautomer, MolImporter.importMol("O=C1NC=CC=C1"));

        assertEquals(1, regionalized.regions.length);
        IRegion tautomer = regionalized.getRegionForBond(0);
        assertSame(tautomer, regionalized.getRegionForBond(1));
        assertEquals(6, tautomer.getElectronCount());
        assertEquals(2, regionalized.regions[0].bondCnt);
        assertEquals(ExpansionConstraint.TAUTOMER_REGION, tautomer.expansionConstraint());
        // Bond 3, a C=C outside the region, counts 4 electrons, while the single N-C bond 2 gets
        // the very instance AuxilaryRegion.of(SINGLE) returns.
        assertEquals(4, regionalized.getRegionForBond(3).getElectronCount());
        assertSame(AuxilaryRegion.of(BondType.SINGLE), regionalized.getRegionForBond(2));
    }
}
