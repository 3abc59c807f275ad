/*
 * A single-method contract for drawing an atom's label.
 */
package beldetia.marvin.paint.internal.atom.label;

import beldetia.struc.MolAtom;

public interface AtomLabelPainter {
    void paintTo(MolAtom atom);
}
