/*
 * Adds each atom property whose key is not a NonVisiblePropertyKey name, as a TeX-escaped
 * "key=value". Each pair ends in ';' rather than ','. An atom holding only painting keys gets no
 * label.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.marvin.paint.NonVisiblePropertyKey;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.Map;

/**
 * Labels the properties of an atom as "key=value" pairs, leaving out painting data.
 */
public class AtomPropertyLabeller implements AtomLabelProp {

    @Override
    public void setMol(MoleculeGraph mol) {
    }

    @Override
    public boolean isVisible(MolAtom atom) {
        // True at the first key that is not painting data; an atom with no properties gives false.
        for (Map.Entry<String, Object> e : atom.propertySet()) {
            if (!NonVisiblePropertyKey.isNonVisiblePropertyKey(e.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        for (Map.Entry<String, Object> e : atom.propertySet()) {
            if (!NonVisiblePropertyKey.isNonVisiblePropertyKey(e.getKey())) {
                // The whole joined pair is escaped, so special characters in either the key or the
                // value are covered.
                sb.append(AbstractTeXDocument.escape(e.getKey() + "=" + e.getValue())).append(';');
            }
        }
    }
}
