package beldetia.sss.search.matcher.regionalized;

/**
 * A region of bonds that share their electrons: a tautomer or aromatic region, or a single bond.
 */
public interface IRegion {

    /**
     * The bound on bonding electrons; AuxilaryRegion reports this bound as its electron count.
     */
    ExpansionConstraint expansionConstraint();

    /**
     * @return the number of bonding electrons in the region
     */
    int getElectronCount();

    /**
     * @return whether the region stands for more than one bond order (a query bond)
     */
    boolean isLogical();

    /**
     * @return the valence checker of the region, null if it needs none
     */
    ValenceChecker getValenceChecker();
}
