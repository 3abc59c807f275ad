package beldetia.enumeration.bracket;

import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

/**
 * Polymer S-groups, as opposed to repeating units with a bounded repetition ("1-3", "2,4") that
 * stand for a few small structures.
 */
public final class PolymerUtil {

    private static final String BOUNDED_REPETITION = "\\d+(-\\d+)?(,\\d+(-\\d+)?)*";

    private PolymerUtil() {
    }

    public static boolean isPolymerSgroup(Sgroup sgroup) {
        if (!(sgroup instanceof RepeatingUnitSgroup)) {
            return false;
        }
        String subscript = sgroup.getSubscript();
        // An SRU with subscript "1-3" or "2,4" is not a polymer. A null or other subscript, such
        // as "n", is one, and so is any other repeating unit type.
        return sgroup.getSgroupType() != SgroupType.SRU || subscript == null || !subscript.trim().matches(BOUNDED_REPETITION);
    }
}
