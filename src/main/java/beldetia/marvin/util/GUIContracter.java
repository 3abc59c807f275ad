package beldetia.marvin.util;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Expands the contracted abbreviations of a molecule for a calculation and contracts them again afterwards.
 */
public final class GUIContracter {

    /**
     * Weak keys let a molecule that is no longer referenced drop out, along with its record.
     */
    private static final Map<Molecule, List<SuperatomSgroup>> EXPANDED = new WeakHashMap<>();

    private GUIContracter() {
    }

    /** Expands the contracted superatom S-groups, remembering them. */
    public static synchronized void setExpanded(Molecule mol) {
        List<SuperatomSgroup> expanded = new ArrayList<>();
        for (Sgroup sg : mol.getSgroupArray()) {
            // Groups that were already expanded are not recorded, so setContracted leaves them
            // expanded.
            if (sg instanceof SuperatomSgroup && !((SuperatomSgroup) sg).isExpanded()) {
                ((SuperatomSgroup) sg).expand();
                expanded.add((SuperatomSgroup) sg);
            }
        }
        // A second call before setContracted replaces the record with an empty list, so calls must
        // be paired.
        EXPANDED.put(mol, expanded);
    }

    /** Contracts the S-groups the last {@link #setExpanded} expanded. */
    public static synchronized void setContracted(Molecule mol) {
        // The record is removed, so a repeated call, or one without setExpanded, contracts
        // nothing.
        List<SuperatomSgroup> expanded = EXPANDED.remove(mol);
        if (expanded != null) {
            for (SuperatomSgroup sg : expanded) {
                sg.contract();
            }
        }
    }
}
