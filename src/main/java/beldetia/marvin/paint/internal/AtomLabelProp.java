package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * One kind of extra atom label (map number, stereo group, query properties, ...): whether an atom has it and its
 * text. Texts are joined with ',' into the atom's extra label.
 */
public interface AtomLabelProp {

    /**
     * Gives the molecule whose atoms are labelled. The labellers shown keep nothing from it.
     */
    void setMol(MoleculeGraph mol);

    /**
     * Decides whether appendLabel is used for the atom.
     */
    boolean isVisible(MolAtom atom);

    /**
     * Appends the label text and a separator.
     */
    void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex);
}
