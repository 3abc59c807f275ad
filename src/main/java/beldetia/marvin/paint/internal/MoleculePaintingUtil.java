package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.util.atomutil.AtomLabelDirection;

/**
 * Helpers of molecule painting.
 */
public final class MoleculePaintingUtil {

    private MoleculePaintingUtil() {
    }

    /**
     * Registry numbers are not kept in the structure model, so there are no lines to show.
     *
     * @return the registry number lines of the molecule, or null
     */
    public static String[] decodeRegno(Molecule mol) {
        return null;
    }

    /**
     * Fills <code>weights[0]</code> with the horizontal place of the atom in its label, in half label widths
     * from the label's centre: 0 for a centred symbol, towards -1 when the label grows to the right of the symbol
     * (its first character), towards 1 when it grows to the left.
     */
    public static void bondweights(MolAtom atom, double[] weights, String label, CTransform3D view) {
        SimpleTeXDocument doc = new SimpleTeXDocument(label);
        doc.disableAutoFormatting();
        int length = doc.getDeFormattedContent().length();
        // Length is counted without formatting markup. Example: a 4-character label gives 0.75; a
        // single character gives 0, a centred symbol.
        double shift = length > 1 ? 1.0 - 1.0 / length : 0.0;
        int direction = AtomLabelDirection.calculate(atom, view, atom.getImplicitHcount());
        // Only LEFT puts the symbol right of the centre; every other direction counts as the label
        // growing to the right.
        weights[0] = direction == AtomLabelDirection.LEFT ? shift : -shift;
    }
}
