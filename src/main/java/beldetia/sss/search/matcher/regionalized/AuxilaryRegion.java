/*
 * Maps each bond type to one shared, immutable region built in a static block, so of() returns the
 * same instance for equal types and allocates nothing. The constructor picks the expansion
 * constraint from the type. The electron count is that constraint's maximum: a DOUBLE bond gives
 * 4, an AROMATIC bond 3, a TRIPLE or ANY bond 6. Query types report themselves as logical regions.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.struc.BondType;
import beldetia.struc.MolBond;

import java.util.EnumMap;
import java.util.Map;

/**
 * The region of a single bond outside the tautomer and aromatic regions; one shared instance per bond type.
 */
public final class AuxilaryRegion implements IRegion {

    private static final Map<BondType, AuxilaryRegion> REGIONS = new EnumMap<>(BondType.class);

    static {
        for (BondType type : BondType.values()) {
            REGIONS.put(type, new AuxilaryRegion(type));
        }
    }

    private final BondType bondType;
    private final ExpansionConstraint constraint;

    private AuxilaryRegion(BondType bondType) {
        this.bondType = bondType;
        // Query types that allow a double bond take the DOUBLE limit. SINGLE, SINGLE_OR_AROMATIC
        // and COORDINATE fall to the default SINGLE limit of 2 electrons.
        switch (bondType) {
            case DOUBLE:
            case SINGLE_OR_DOUBLE:
            case DOUBLE_OR_AROMATIC:
                constraint = ExpansionConstraint.DOUBLE;
                break;
            case TRIPLE:
                constraint = ExpansionConstraint.TRIPLE;
                break;
            case AROMATIC:
                constraint = ExpansionConstraint.AROMATIC;
                break;
            case ANY:
                constraint = ExpansionConstraint.ANY;
                break;
            default:
                constraint = ExpansionConstraint.SINGLE;
        }
    }

    public static AuxilaryRegion of(MolBond bond) {
        return of(bond.getBondType());
    }

    public static AuxilaryRegion of(BondType bondType) {
        return REGIONS.get(bondType);
    }

    @Override
    public ExpansionConstraint expansionConstraint() {
        return constraint;
    }

    @Override
    public int getElectronCount() {
        return constraint.maxElectrons();
    }

    @Override
    public boolean isLogical() {
        return bondType.isQueryBond();
    }

    @Override
    public ValenceChecker getValenceChecker() {
        // A single-bond region has no valence checker, which the IRegion contract allows as null.
        return null;
    }

    @Override
    public String toString() {
        return " " + bondType + ", eCnt: " + getElectronCount();
    }
}
