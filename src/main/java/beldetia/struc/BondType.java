package beldetia.struc;

/**
 * Bond types with the integer codes used by {@link MolBond#getType()}.
 */
public enum BondType {
    SINGLE(MolBond.SINGLE),
    DOUBLE(MolBond.DOUBLE),
    TRIPLE(MolBond.TRIPLE),
    AROMATIC(MolBond.AROMATIC),
    SINGLE_OR_DOUBLE(MolBond.SINGLE_OR_DOUBLE),
    SINGLE_OR_AROMATIC(MolBond.SINGLE_OR_AROMATIC),
    DOUBLE_OR_AROMATIC(MolBond.DOUBLE_OR_AROMATIC),
    ANY(MolBond.ANY),
    COORDINATE(MolBond.COORDINATE);

    private final int intValue;

    BondType(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /** Whether this type matches more than one real bond type (query bond). */
    public boolean isQueryBond() {
        // COORDINATE and the plain bond orders are not query bonds.
        return this == SINGLE_OR_DOUBLE || this == SINGLE_OR_AROMATIC || this == DOUBLE_OR_AROMATIC || this == ANY;
    }

    /**
     * The first constant with the code wins; an unknown code throws.
     */
    public static BondType getBondType(int type) {
        for (BondType t : values()) {
            if (t.intValue == type) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown bond type: " + type);
    }
}
