package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Labels the repetition range of a link node atom: "1-3" (the model keeps the upper bound; the lower is 1).
 */
public class AtomLinkNodeLabeller implements AtomLabelProp {

    @Override
    public void setMol(MoleculeGraph mol) {
    }

    @Override
    public boolean isVisible(MolAtom atom) {
        // 1 means a plain atom, which gets no label.
        return atom.getMaxRepetitions() != 1;
    }

    @Override
    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        // Example: an upper bound of 3 gives "1-3,".
        sb.append("1-").append(atom.getMaxRepetitions()).append(',');
    }
}
