/*
 * Splits a generic tautomer and its original molecule into bond regions for matching. It first
 * obtains a kekule form of the original, then gathers the tautomer sgroups, together with aromatic
 * regions when aromatic bonds remain. One RegionRepresentative is built per sgroup, and each of
 * them fills bondIdToRepresentative. Bonds that belong to no region receive an AuxilaryRegion on
 * first lookup, which is then cached in the same map.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.tautomer.TautomerUtil;
import beldetia.struc.BondType;
import beldetia.struc.MolBond;
import beldetia.struc.MolBondUtil;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Regionalized molecule: its tautomer and aromatic regions, indexed by bond.
 */
public class Regionalized {

    Map<Integer, IRegion> bondIdToRepresentative = new HashMap<>();
    RegionRepresentative[] regions;
    Molecule kekuleOrigMol;
    Molecule genericTautomer;

    public static final class BondEndPoints {
        public final int smaller;
        public final int larger;
        /**
         * Mutable and not part of equality or hashing; it only records which bond produced the
         * pair.
         */
        public int bIdx;

        /**
         * Argument order does not matter: (5, 3) and (3, 5) give equal objects.
         */
        BondEndPoints(int first, int second, int bIdx) {
            this.bIdx = bIdx;
            this.smaller = first < second ? first : second;
            this.larger = first > second ? first : second;
        }

        @Override
        public int hashCode() {
            // Example: smaller 3 and larger 5 give (3 << 16) + 5 = 196613; this agrees with equals
            // because both use only the endpoints.
            return (smaller << 16) + larger;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BondEndPoints)) {
                return false;
            }
            BondEndPoints other = (BondEndPoints) obj;
            return other.smaller == this.smaller && other.larger == this.larger;
        }

        @Override
        public String toString() {
            return String.format("%d - %d (%d)", smaller, larger, bIdx);
        }
    }

    public Regionalized(Molecule genericTautomer, Molecule originalMol) {
        this.genericTautomer = genericTautomer;
        if (MolBondUtil.hasBondWithType(originalMol, MolBond.AROMATIC)) {
            // Regions logic works only on kekule molecule.
            Object preAAENUM = originalMol.getPropertyObject("PRE_AAENUM");
            // A Molecule stored under this property is used directly and is dearomatized in place.
            if (preAAENUM instanceof Molecule) {
                kekuleOrigMol = (Molecule) preAAENUM;
            } else {
                // A copy is dearomatized, so the original molecule is left untouched.
                kekuleOrigMol = originalMol.clone();
            }
            kekuleOrigMol.dearomatize();
        } else {
            kekuleOrigMol = originalMol;
        }

        Collection<Sgroup> tautomerSgroups = TautomerUtil.getTautomerSgroups(genericTautomer);
        // Checked again after dearomatization: aromatic bonds that are still present are passed to
        // the converter together with tautomerSgroups before any region is built.
        if (MolBondUtil.hasBondWithType(kekuleOrigMol, MolBond.AROMATIC)) {
            AromaticToTautomerSgroupConverter.addAromaticRegionsAsTautomerSgroups(tautomerSgroups, genericTautomer, kekuleOrigMol);
        }

        this.regions = new RegionRepresentative[tautomerSgroups.size()];
        int i = 0;
        for (Sgroup sg : tautomerSgroups) {
            // The region id is the array position; later regions overwrite earlier ones in the
            // bond map for bonds they share.
            regions[i] = new RegionRepresentative(sg, kekuleOrigMol, i, bondIdToRepresentative);
            i++;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("regionCnt: ");
        sb.append(regions.length);
        sb.append("\n");
        for (IRegion r : this.regions) {
            sb.append(r.toString());
        }
        return sb.toString();
    }

    public static RegionMatcher buildMatcher(Regionalized rq, Regionalized rt) {
        return new RegionMatcher(rq, rt);
    }

    public IRegion getRegionForBond(int qBondIdx) {
        return getRegionForBond(qBondIdx, false);
    }

    /**
     * The first lookup of a bond fixes its cached region, so a later call with a different
     * isOriginalBondAromatic returns the same region as before.
     */
    public IRegion getRegionForBond(int qBondIdx, boolean isOriginalBondAromatic) {
        IRegion region = bondIdToRepresentative.get(qBondIdx);
        if (region == null) {
            BondType bondType = kekuleOrigMol.getBond(qBondIdx).getBondType();
            bondType = correctQueryBondType(isOriginalBondAromatic, bondType);
            region = AuxilaryRegion.of(bondType);
            bondIdToRepresentative.put(qBondIdx, region);
        }
        return region;
    }

    /**
     * Example: SINGLE_OR_AROMATIC on a bond that was not originally aromatic becomes SINGLE, while
     * any query bond type on an originally aromatic bond becomes AROMATIC. Other types are
     * returned unchanged.
     */
    BondType correctQueryBondType(boolean isOriginalBondAromatic, BondType bondType) {
        if (!isOriginalBondAromatic && bondType == BondType.SINGLE_OR_AROMATIC) {
            bondType = BondType.SINGLE;
        }
        if (!isOriginalBondAromatic && bondType == BondType.DOUBLE_OR_AROMATIC) {
            bondType = BondType.DOUBLE;
        }
        if (isOriginalBondAromatic && bondType.isQueryBond()) {
            bondType = BondType.AROMATIC;
        }
        return bondType;
    }
}
