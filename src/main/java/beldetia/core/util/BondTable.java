package beldetia.core.util;

import java.io.Serializable;
import java.lang.ref.SoftReference;

/**
 * Tabular representation for bond matrix. Values represent indices of bonds in a bond list.
 */
public abstract class BondTable implements Serializable, Cloneable {

    private static final long serialVersionUID = -8372436801118701137L;

    /**
     * This return value indicates that no bond exists between two given atoms.
     */
    public static final int DEFAULT_VALUE = -1;

    /**
     * The upper limit of atoms for compact byte array representation.
     */
    private static final int COMPACT_ARRAY_ATOM_COUNT_LIMIT = 64;

    /** The count of atoms of the molecule. */
    final int atomCount;

    /** The square matrix of bonds of the molecule. */
    private SoftReference<int[][]> cachedMatrix = null;

    /**
     * Creating bond table for storing bond indexes between atom pairs.
     *
     * @param atomCount number of atoms in the matrix
     * @param bondCount number of bond indexes to be stored
     *
     * @return a {@code new BondTable} instance
     */
    public static BondTable createBondTable(final int atomCount, final int bondCount) {
        // The compact table is used only up to 64 atoms and up to Byte.MAX_VALUE (127) bonds.
        // Anything larger, in either count, gets the sparse table.
        if (atomCount <= COMPACT_ARRAY_ATOM_COUNT_LIMIT && bondCount <= Byte.MAX_VALUE) {
            return new CompactByteArrayBondTable(atomCount);
        }
        return new SparseMatrixBondTable(atomCount);
    }

    /**
     * Clone this {@code BondTable} instance.
     *
     * @param bondTable instance to be cloned
     *
     * @return a {@code new BondTable} instance
     */
    public static BondTable cloneBondTable(final BondTable bondTable) {
        // A null argument throws NullPointerException.
        return bondTable.clone();
    }

    /**
     * Creates a new BondTable object.
     *
     * @param  atomCount  the number of atoms in the molecule
     */
    BondTable(final int atomCount) {
        this.atomCount = atomCount;
    }

    /**
     * Return the number of atoms.
     *
     * @return The number of atoms
     */
    public final int getAtomCount() {
        return atomCount;
    }


    /**
     * Returns the bond matrix.
     *
     * @return The bond matrix
     */
    public final int[][] getMatrixArray() {
        // The soft reference may be cleared by the garbage collector, and then the matrix is
        // rebuilt. The array handed out is the cached one itself, so changes a caller makes to it
        // are seen by later callers until the next write.
        if (cachedMatrix != null) {
            int[][] cached = cachedMatrix.get();
            if (cached != null) {
                return cached;
            }
        }
        int[][] matrix = createMatrixArray();
        cachedMatrix = new SoftReference<int[][]>(matrix);
        return matrix;
    }

    /**
     * Creates matrix array representation of bond indexes.
     * @return two-dimensional array representing the bond indexes for each atom pair
     */
    public int[][] createMatrixArray() {
        // Builds a full atomCount by atomCount grid. For example, 3 atoms take 9 getBondIndex
        // calls, and pairs with no bond hold DEFAULT_VALUE.
        final int[][] result = new int[atomCount][];
        for (int i = 0; i < result.length; i++) {
            result[i] = getBondIndexesToAtom(i);
        }
        return result;
    }

    /**
     * Returns all index of the bond beeing adjacent to the atom with a given index.
     *
     * @param atomIndex index of the atom
     * @return list of bond indexes
     */
    private int[] getBondIndexesToAtom(final int atomIndex) {
        final int[] result = new int[atomCount];
        for (int j = 0; j < result.length; j++) {
            result[j] = getBondIndex(atomIndex, j);
        }
        return result;
    }


    /**
     * Return the index of the bond which is located between the two atoms.
     *
     * @param  atomInd1  the index of the first atom
     * @param  atomInd2  the index of the second atom
     *
     * @return  the bond index or -1, if no bond found
     */
    public abstract int getBondIndex(int atomInd1, int atomInd2);

    /**
     * Sets the value in the matrix for a given bond/atom.
     *
     * @param  atomInd1      the index of the first atom
     * @param  atomInd2      the index of the second atom
     * @param  bondIndex  the new bond value
     */
    public final void setBondIndex(final int atomInd1, final int atomInd2, final int bondIndex) {
        setBondIndexInternal(atomInd1, atomInd2, bondIndex);
        // Each write drops the cached matrix so the next getMatrixArray call rebuilds it. Without
        // this, readers would keep getting the matrix from before the write.
        cachedMatrix = null;
    }

    /**
     * Sets bond index for a pair of atoms.
     * @param a1 first atom index
     * @param a2 second atom index
     * @param bi bond index to be assigned
     */
    abstract void setBondIndexInternal(int a1, int a2, int bi);

    /**
     * Clean copy of this matrix.
     *
     * @return cloned bond table
     */
    @Override
    public BondTable clone() {
        try {
            // A shallow clone: the clone shares the cached matrix reference until either table is
            // written to.
            return (BondTable) super.clone();
        } catch (final CloneNotSupportedException ignored) {
            // never throws here
            return null;
        }
    }

}
