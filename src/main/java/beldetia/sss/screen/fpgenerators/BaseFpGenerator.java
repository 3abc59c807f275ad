package beldetia.sss.screen.fpgenerators;

import beldetia.struc.MolBond;

import java.util.Random;

/**
 * Common part of the fingerprint generators: the hash multipliers and setting a hashed bit.
 */
public class BaseFpGenerator {

    /** distinct prime factor of each atomic number (index 0 for special atoms) */
    protected static final long[] FACTOR = new long[109];
    /** prime factor of each bond type 1..4 (4 = aromatic) */
    protected static final long[] BONDFACTOR = {1, 2, 3, 5, 7};
    /** fixed pseudo-random multipliers of the path positions */
    protected static final double[] RND1 = new double[100];
    /** fixed pseudo-random multipliers of the path positions for the second hash */
    protected static final double[] RND = new double[100];

    static {
        int n = 0;
        // Odd primes from 11 upward: FACTOR[0] = 11, FACTOR[1] = 13. Starting above 7 keeps them
        // apart from the bond factors 2, 3, 5 and 7.
        for (long candidate = 11; n < FACTOR.length; candidate += 2) {
            boolean prime = true;
            for (long d = 3; d * d <= candidate && prime; d += 2) {
                prime = candidate % d != 0;
            }
            if (prime) {
                FACTOR[n++] = candidate;
            }
        }
        // The fixed seed and the alternating draws must stay unchanged, or stored fingerprints
        // stop matching new ones.
        Random random = new Random(1021);
        for (int i = 0; i < RND.length; i++) {
            // Each multiplier lies in [1000, 1001000).
            RND1[i] = 1000 + random.nextDouble() * 1000000;
            RND[i] = 1000 + random.nextDouble() * 1000000;
        }
    }

    protected final boolean partialFP;
    protected final int offset;
    protected boolean debugFP = false;

    public BaseFpGenerator(boolean partialFP, int offset) {
        this.partialFP = partialFP;
        this.offset = offset;
    }

    /**
     * Switches the debug output of the generation.
     */
    public void setDebug(boolean debug) {
        debugFP = debug;
    }

    /**
     * Sets the bit of the hash: the hash modulo the prime, shifted by the offset.
     */
    protected final void setBit(long hash, byte[] fp, int prime, int offset) {
        // floorMod keeps the index non-negative: hash -5 with prime 7 gives 2, plus offset 64 is
        // bit 66, bit 2 of byte 8. The parameter offset is used, not the field.
        int index = (int) Math.floorMod(hash, (long) prime) + offset;
        // fp needs at least (prime - 1 + offset) / 8 + 1 bytes.
        fp[index >> 3] |= (byte) (1 << (index & 7));
    }

    /**
     * Sets the bond type for the walk; the walk restores it afterwards.
     */
    protected final void mySetType(MolBond bond, int type) {
        // Restoring the type afterwards is up to the caller.
        bond.setType(type);
    }
}
