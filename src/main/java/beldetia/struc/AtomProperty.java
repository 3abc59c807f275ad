/*
 * Holds the Radical enum, whose constants pair an integer code with an unpaired electron count and
 * the number of valences the radical takes. forIntValue maps a code back by linear search and
 * throws IllegalArgumentException for an unknown code.
 */
package beldetia.struc;

/**
 * Enumerated atom properties.
 */
public final class AtomProperty {

    private AtomProperty() {
    }

    /** Radical state of an atom. */
    public enum Radical {
        NO_RADICAL(0, 0, 0),
        MONOVALENT(1, 1, 1),
        DIVALENT(2, 2, 2),
        /**
         * The singlet and triplet divalent states differ only in unpaired electrons, 0 against 2,
         * while both take 2 valences. TRIVALENT_DOUBLET likewise has 1 unpaired electron but takes
         * 3 valences.
         */
        DIVALENT_SINGLET(3, 0, 2),
        DIVALENT_TRIPLET(4, 2, 2),
        TRIVALENT(5, 3, 3),
        TRIVALENT_DOUBLET(6, 1, 3),
        TRIVALENT_QUARTET(7, 3, 3);

        private final int intValue;
        private final int unpairedElectrons;
        private final int valenceReduction;

        Radical(int intValue, int unpairedElectrons, int valenceReduction) {
            this.intValue = intValue;
            this.unpairedElectrons = unpairedElectrons;
            this.valenceReduction = valenceReduction;
        }

        public int getIntValue() {
            return intValue;
        }

        /** Number of unpaired electrons. */
        public int getUnpairedElectronCount() {
            return unpairedElectrons;
        }

        /** Number of valences the radical electrons take from the atom. */
        public int getValenceReduction() {
            return valenceReduction;
        }

        public static Radical forIntValue(int value) {
            for (Radical r : values()) {
                if (r.intValue == value) {
                    return r;
                }
            }
            throw new IllegalArgumentException("Unknown radical value: " + value);
        }
    }
}
