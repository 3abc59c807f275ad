package beldetia.sss.search.tautomer;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Tautomer regions of a generic tautomer: its data S-groups with the tautomer region field name.
 */
public final class TautomerUtil {

    /** field name of the data S-groups marking a tautomer region */
    public static final String TAUTOMER_REGION = "TAUTOMER_REGION";

    private TautomerUtil() {
    }

    /**
     * @return a new, modifiable collection of the tautomer region S-groups
     */
    public static Collection<Sgroup> getTautomerSgroups(Molecule genericTautomer) {
        // A fresh list on each call, so callers may add regions to it without touching the
        // molecule's S-groups.
        Collection<Sgroup> regions = new ArrayList<>();
        for (Sgroup sgroup : genericTautomer.getSgroupArray()) {
            // Other S-group kinds and other field names are skipped; the constant on the left
            // keeps a null field name from throwing.
            if (sgroup instanceof DataSgroup && TAUTOMER_REGION.equals(((DataSgroup) sgroup).getFieldName())) {
                regions.add(sgroup);
            }
        }
        return regions;
    }
}
