package beldetia.descriptors;

/**
 * Reaction fingerprint: reactant, product and reacting centre parts of {@link RFParameters#getLength()}
 * bits in all (see {@link RFGenerator}). Bit k of the data is bit {@code 31 - k % 32} of {@code fp[k / 32]}.
 */
public class ReactionFingerprint extends MolecularDescriptor {

    public int[] fp;

    public ReactionFingerprint(RFParameters parameters) {
        super(parameters);
        // One int per 32 bits, rounded up: 1000 bits take 32 ints.
        fp = new int[(parameters.getLength() + 31) / 32];
    }

    /** Clears every bit. */
    public void clear() {
        // A new array replaces the old one, so an array obtained earlier from fp keeps its bits.
        fp = new int[(getParameters().getLength() + 31) / 32];
    }

    /** Sets the fingerprint from bytes whose bit k is bit {@code k % 8} of byte {@code k / 8}. */
    public void fromData(byte[] data) {
        clear();
        // Bits beyond fp's capacity are dropped. Bit 0 of byte 0 becomes the most significant bit
        // of fp[0].
        for (int k = 0; k < data.length * 8 && k / 32 < fp.length; k++) {
            if ((data[k >> 3] & (1 << (k & 7))) != 0) {
                fp[k >> 5] |= 1 << (31 - (k & 31));
            }
        }
    }

    /** The number of bits set. */
    public int getBrightness() {
        int n = 0;
        for (int v : fp) {
            n += Integer.bitCount(v);
        }
        return n;
    }
}
