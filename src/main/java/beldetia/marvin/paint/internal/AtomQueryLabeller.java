/*
 * Adds an atom's query label, TeX-escaped and followed by ',', when the label is not empty.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Labels the query properties of an atom (its query label, e.g. "R2" or "H1").
 */
public class AtomQueryLabeller implements AtomLabelProp {

    private MolPainterCommon common;

    public void setCommon(MolPainterCommon common) {
        this.common = common;
    }

    @Override
    public void setMol(MoleculeGraph mol) {
    }

    @Override
    public boolean isVisible(MolAtom atom) {
        // An empty query label means there is nothing to show.
        return !atom.getQueryLabel().isEmpty();
    }

    @Override
    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(AbstractTeXDocument.escape(atom.getQueryLabel())).append(',');
    }
}
