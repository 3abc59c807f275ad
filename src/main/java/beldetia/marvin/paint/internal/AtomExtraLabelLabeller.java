/*
 * Adds an atom's extra label, TeX-escaped and followed by ',', when it is neither null nor empty;
 * it keeps no molecule state.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Labels the free text extra label of an atom.
 */
public class AtomExtraLabelLabeller implements AtomLabelProp {

    @Override
    public void setMol(MoleculeGraph mol) {
    }

    @Override
    public boolean isVisible(MolAtom atom) {
        return atom.getExtraLabel() != null && !atom.getExtraLabel().isEmpty();
    }

    @Override
    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(AbstractTeXDocument.escape(atom.getExtraLabel())).append(',');
    }
}
