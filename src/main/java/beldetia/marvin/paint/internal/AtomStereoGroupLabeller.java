package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Labels the enhanced stereo group of an atom: "or1", "&amp;2". Absolute atoms are not labelled.
 */
public class AtomStereoGroupLabeller implements AtomLabelProp {

    /** Stereo group types (1 is absolute). */
    public static final int OR = 2;
    public static final int AND = 3;

    /**
     * Labels depend on the atom alone, so the molecule is not kept.
     */
    @Override
    public void setMol(MoleculeGraph mol) {
    }

    @Override
    public boolean isVisible(MolAtom atom) {
        int type = atom.getStereoGroupType();
        return type == OR || type == AND;
    }

    @Override
    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        // Any type other than OR is written as "&", so this relies on isVisible allowing only OR
        // and AND. Example: OR group 1 appends "or1,".
        sb.append(atom.getStereoGroupType() == OR ? "or" : "&").append(atom.getStereoGroupNumber()).append(',');
    }
}
