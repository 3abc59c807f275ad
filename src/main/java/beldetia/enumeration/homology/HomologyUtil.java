package beldetia.enumeration.homology;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Homology groups: generic atoms (alkyl, aryl, heterocyclyl, ...) that stand for a variable group of atoms.
 */
public final class HomologyUtil {

    private static final Set<String> HOMOLOGY_NAMES = new HashSet<>(Arrays.asList(
            "ALK", "ALH", "AEL", "AEH", "AYL", "AYH", "ARY", "ARH", "CAL", "CAH", "CEL", "CEH", "CHC", "CHH",
            "CXX", "CYC", "CYH", "HAR", "HAH", "HET", "HEH", "ACY", "ACH", "ABC", "ABH", "AHC", "AHH", "AOX",
            "AXX", "CBC", "CBH", "CCY", "CCH", "HCY", "HCH", "PRT", "MCN", "MX", "HEA"));

    private HomologyUtil() {
    }

    /**
     * @param alias atom alias string, may be null
     * @return whether the alias names a homology group
     */
    public static boolean isHomology(String alias) {
        // Exact, case-sensitive match, so "alk" or " ALK" is not a homology group; null gives
        // false.
        return alias != null && HOMOLOGY_NAMES.contains(alias);
    }
}
