/*
 * Tests that composite screen descriptors built from SMILES come out as the expected bytes, and
 * that a query descriptor whose options ignore charge equals the target descriptor except in two
 * bytes, which it leaves zero.
 */
package beldetia.sss.screen.composite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

import beldetia.formats.MolImporter;
import beldetia.sss.screen.options.ScreenOptions;
import beldetia.sss.search.options.AtomPropertyMatchingOption;

class CompositeScreenGeneratorTest {

    /**
     * Parses the SMILES and builds its descriptor; the query flag picks the query form, which the
     * charge test shows can differ from the target form under the same options.
     */
    private static byte[] descriptor(String smiles, boolean query, ScreenOptions options) throws Exception {
        return CompositeScreenGenerator.generateDescriptor(MolImporter.importMol(smiles), query, options);
    }

    /**
     * Casting each int to byte keeps its low eight bits, so the tests can write unsigned hex such
     * as 0xa3 for values that Java bytes hold as negatives.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    void countsAtomClassesRingSizesAndRingAtoms() throws Exception {
        // C N O present; cyclic C N; 13C isotope; two 6-rings and the 10-ring around both; 10 ring atoms,
        // 2 fusion atoms; counts {heavy 11, C 10}, {N 1, O 0}, ..., ring {10, 9}, {1, 0}, ..., {0, hetero 1}
        assertArrayEquals(bytes(0xa3, 0xa3, 0, 0, 0x81, 0, 0x60, 0x40, 10, 2, 0xba, 0x10, 0, 0x01, 0xa9, 0x10, 0, 0x01),
                descriptor("[13CH3]C1CCNC2CCCCC12", false, new ScreenOptions()));
        // spiro 3- and 4-rings
        assertArrayEquals(bytes(0x81, 0x81, 0, 0, 0, 0, 0x03, 0, 6, 1, 0x66, 0, 0, 0, 0x66, 0, 0, 0),
                descriptor("C1CC12CCC2", false, new ScreenOptions()));
    }

    @Test
    void queryIgnoringChargesHasNoChargeBits() throws Exception {
        ScreenOptions options = new ScreenOptions();
        byte[] target = descriptor("[O-]C(=O)C1CC1.[Na+]", false, options);
        assertArrayEquals(bytes(0x07, 0x43), new byte[] {target[2], target[3]});
        options.setChargeMatchingOption(AtomPropertyMatchingOption.IGNORE);
        byte[] query = descriptor("[O-]C(=O)C1CC1.[Na+]", true, options);
        // Zeroing bytes 2 and 3 of the target, which held 0x07 and 0x43, must give exactly the
        // query descriptor.
        target[2] = 0;
        target[3] = 0;
        assertArrayEquals(target, query);
    }
}
