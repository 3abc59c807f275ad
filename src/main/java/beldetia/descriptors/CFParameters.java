package beldetia.descriptors;

import beldetia.standardizer.Standardizer;

/**
 * Parameters of a chemical hashed (screening) fingerprint: its length in bits, the longest path walked
 * (bonds) and the number of bits set per path.
 */
public class CFParameters {

    /** Standardization applied before the fingerprint is generated; null for none. */
    public Standardizer standardizer;

    /**
     * Setters take any value unchecked; generators size bit arrays from the length, and
     * MDGenerator rounds it up to a multiple of 32.
     */
    private int length = 1024;
    private int bondCount = 7;
    private int bitCount = 3;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getBondCount() {
        return bondCount;
    }

    public void setBondCount(int bondCount) {
        this.bondCount = bondCount;
    }

    public int getBitCount() {
        return bitCount;
    }

    public void setBitCount(int bitCount) {
        this.bitCount = bitCount;
    }
}
