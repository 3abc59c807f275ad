/*
 * Stores bond indices in a dense square byte array, row-major by atom index, writing both
 * orderings of a pair together so lookups work either way round.
 */
package beldetia.core.util;

import java.util.Arrays;

/**
 * Bond table of a small molecule: one byte per atom pair, at most {@link Byte#MAX_VALUE} bonds.
 */
class CompactByteArrayBondTable extends BondTable {

    private static final long serialVersionUID = 1L;

    private byte[] table;

    CompactByteArrayBondTable(final int atomCount) {
        super(atomCount);
        table = new byte[atomCount * atomCount];
        Arrays.fill(table, (byte) DEFAULT_VALUE);
    }

    @Override
    public int getBondIndex(final int atomInd1, final int atomInd2) {
        return table[atomInd1 * atomCount + atomInd2];
    }

    @Override
    void setBondIndexInternal(final int a1, final int a2, final int bi) {
        // The byte cast keeps only values within byte range, hence the bond limit.
        table[a1 * atomCount + a2] = (byte) bi;
        table[a2 * atomCount + a1] = (byte) bi;
    }

    @Override
    public BondTable clone() {
        final CompactByteArrayBondTable copy = (CompactByteArrayBondTable) super.clone();
        // The array is copied so the clone's edits leave this table unchanged.
        copy.table = table.clone();
        return copy;
    }
}
