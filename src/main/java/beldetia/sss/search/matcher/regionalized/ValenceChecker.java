package beldetia.sss.search.matcher.regionalized;

import beldetia.struc.Molecule;

import java.util.Set;

/**
 * Holds what checking the valences of a region needs: its bonds, the target's valence graph and the
 * kekulized original molecule.
 */
public class ValenceChecker {

    private final Set<Regionalized.BondEndPoints> regionBonds;
    private final Molecule targetValenceGraph;
    private final Molecule kekuleOrigMol;
    private final EvolvingGenericTautomer evolvingGenericTautomer;
    private final RegionMatcher regionMatcher;

    /**
     * All five references are stored without copying, so later changes to the bond set or the
     * molecules show through here.
     */
    public ValenceChecker(Set<Regionalized.BondEndPoints> regionBonds, Molecule targetValenceGraph, Molecule kekuleOrigMol,
            EvolvingGenericTautomer evolvingGenericTautomer, RegionMatcher regionMatcher) {
        this.regionBonds = regionBonds;
        this.targetValenceGraph = targetValenceGraph;
        this.kekuleOrigMol = kekuleOrigMol;
        this.evolvingGenericTautomer = evolvingGenericTautomer;
        this.regionMatcher = regionMatcher;
    }
}
