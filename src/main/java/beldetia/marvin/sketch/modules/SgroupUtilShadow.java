package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * S-group edits of the editor.
 */
public final class SgroupUtilShadow {

    private SgroupUtilShadow() {
    }

    /** Expands a contracted superatom or multiple S-group of the molecule. */
    public static void expandSgroup(Sgroup sg, Molecule mol) {
        if (sg instanceof SuperatomSgroup) {
            ((SuperatomSgroup) sg).expand();
        } else if (sg instanceof MultipleSgroup) {
            ((MultipleSgroup) sg).setExpanded(true);
        }
    }

    /** Adds a new S-group to the molecule, under the parent S-group if one is given. */
    public static void addToSgroupHierarchy(Molecule mol, Sgroup sg, Sgroup parent, EditorContext context) {
        mol.addSgroup(sg);
        if (parent != null) {
            sg.setParentSgroup(parent);
        }
    }
}
