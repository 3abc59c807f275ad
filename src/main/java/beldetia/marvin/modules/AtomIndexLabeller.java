package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.AtomLabelProp;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Labels atoms with their index in the painted molecule, one-based unless the offset is changed.
 */
public class AtomIndexLabeller implements AtomLabelProp {

    /** Numbering types: 1 numbers every atom, 2 only the atoms whose symbol is hidden (carbons). */
    public static final int ALL_ATOMS = 1;
    /**
     * With CARBONS_ONLY only atoms with atomic number 6 are labelled.
     */
    public static final int CARBONS_ONLY = 2;

    private int indexOffset = 1;
    private int numberingType = ALL_ATOMS;

    public void setIndexOffset(int indexOffset) {
        this.indexOffset = indexOffset;
    }

    public void setNumberingType(int numberingType) {
        this.numberingType = numberingType;
    }

    /**
     * Keeps no state; the caller supplies the index.
     */
    @Override
    public void setMol(MoleculeGraph mol) {
    }

    @Override
    public boolean isVisible(MolAtom atom) {
        // Any type other than CARBONS_ONLY numbers every atom.
        return numberingType != CARBONS_ONLY || atom.getAtno() == 6;
    }

    @Override
    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        // Index 0 with the default offset gives "1,".
        sb.append(atomIndex + indexOffset).append(',');
    }
}
