/*
 * Adds an atom's map number when it is positive, except for atoms whose atomic number is 209 or
 * 210.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Labels reaction atom map numbers.
 */
public class AtomMapLabeller implements AtomLabelProp {

    @Override
    public void setMol(MoleculeGraph mol) {
    }

    @Override
    public boolean isVisible(MolAtom atom) {
        return atom.getAtomMap() > 0 && atom.getAtno() != 209 && atom.getAtno() != 210;
    }

    @Override
    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(atom.getAtomMap()).append(',');
    }
}
