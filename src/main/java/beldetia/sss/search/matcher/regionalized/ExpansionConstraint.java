package beldetia.sss.search.matcher.regionalized;

/**
 * How many bonding electrons a region may hold at most: per bond order for single bonds, unbounded for
 * tautomer regions.
 */
public enum ExpansionConstraint {
    SINGLE(2),
    DOUBLE(4),
    TRIPLE(6),
    /**
     * Three electrons stand for one and a half bonds.
     */
    AROMATIC(3),
    ANY(6),
    /**
     * Integer.MAX_VALUE stands for no bound; adding to it wraps to a negative value.
     */
    TAUTOMER_REGION(Integer.MAX_VALUE);

    private final int maxElectrons;

    ExpansionConstraint(int maxElectrons) {
        this.maxElectrons = maxElectrons;
    }

    public int maxElectrons() {
        return maxElectrons;
    }
}
