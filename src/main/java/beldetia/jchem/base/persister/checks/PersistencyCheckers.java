/*
 * Supplies immutable lists of persistency checkers: all() builds a fresh list of sixteen new
 * checker instances on each call, while none() returns an empty list.
 */
package beldetia.jchem.base.persister.checks;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

public class PersistencyCheckers {
    /**
     * ImmutableList keeps the order written here, so callers iterating the result run the checks
     * in this sequence.
     */
    public static ImmutableCollection<PersistencyChecker> all() {
        return ImmutableList.of(
                new BondTypeChecker(),
                new ValencePropertyChecker(),
                new QueryPropertyChecker(),
                new ImplicitHCountChecker(),
                new BondStereoMarkingChecker(),
                new BondReactionPropMarkingChecker(),
                new AromaticityQueryPropertyChecker(),
                new RadicalChecker(),
                new HigherOrderStereoChecker(),
                new DoubleBondStereoChecker(),
                new TetrahedralStereoChecker(),
                new MixtureAndPolymerSgroupChecker(),
                new DataSgroupChecker(),
                new AtomPropertyChecker(),
                new BondQueryPropertyChecker(),
                new RlogicChecker()
        );
    }

    /**
     * Iterating this empty list runs no checks at all.
     */
    public static ImmutableCollection<PersistencyChecker> none() {
        return ImmutableList.of();
    }
}
