/*
 * Keeps one lazily created hash map per atom from neighbour index to bond index; each pair is
 * stored in both atoms' rows, and a missing row or key reads as DEFAULT_VALUE.
 */
package beldetia.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Bond table of a large molecule: for each atom a map from neighbour atom index to bond index.
 */
class SparseMatrixBondTable extends BondTable {

    private static final long serialVersionUID = 1L;

    private Map<Integer, Integer>[] rows;

    @SuppressWarnings("unchecked")
    SparseMatrixBondTable(final int atomCount) {
        super(atomCount);
        rows = new Map[atomCount];
    }

    @Override
    public int getBondIndex(final int atomInd1, final int atomInd2) {
        final Map<Integer, Integer> row = rows[atomInd1];
        final Integer bondIndex = row == null ? null : row.get(atomInd2);
        return bondIndex == null ? DEFAULT_VALUE : bondIndex;
    }

    @Override
    void setBondIndexInternal(final int a1, final int a2, final int bi) {
        setEntry(a1, a2, bi);
        setEntry(a2, a1, bi);
    }

    private void setEntry(final int a1, final int a2, final int bi) {
        // Storing the default removes the entry instead, so cleared pairs take no memory and still
        // read back as DEFAULT_VALUE.
        if (bi == DEFAULT_VALUE) {
            if (rows[a1] != null) {
                rows[a1].remove(a2);
            }
            return;
        }
        if (rows[a1] == null) {
            rows[a1] = new HashMap<Integer, Integer>();
        }
        rows[a1].put(a2, bi);
    }

    @Override
    public BondTable clone() {
        final SparseMatrixBondTable copy = (SparseMatrixBondTable) super.clone();
        // The array clone still shares the maps, so each non-null row is copied below to keep the
        // two tables independent.
        copy.rows = rows.clone();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                copy.rows[i] = new HashMap<Integer, Integer>(rows[i]);
            }
        }
        return copy;
    }
}
