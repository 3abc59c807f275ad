package beldetia.struc.util.atomutil;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;

/**
 * The label text of an atom in short TeX: alias, or isotope mass as superscript, element symbol and implicit
 * hydrogens with a subscripted count, the hydrogens on the side away from the bonds ("NH_{2}", "H_{2}N",
 * "^{13}CH_{3}").
 */
public final class AtomSymbol {

    /** Option: write the implicit hydrogens. */
    public static final int WITH_H = 2;
    /** Option: put the hydrogens on the side {@link AtomLabelDirection} gives (else always after). */
    public static final int DIRECTED = 8;

    private AtomSymbol() {
    }

    public static String generate(MolAtom atom, int opts, int flags, CTransform3D view) {
        String alias = atom.getAliasstr();
        // A non-empty alias replaces everything, including the mass number and the hydrogens.
        if (alias != null && !alias.isEmpty()) {
            return alias;
        }
        String symbol = atom.getSymbol();
        if (atom.getMassno() != 0) {
            // Mass number 13 on carbon gives "^{13}C".
            symbol = "^{" + atom.getMassno() + "}" + symbol;
        }
        int h = atom.getImplicitHcount();
        if ((opts & WITH_H) == 0 || h == 0) {
            return symbol;
        }
        // A single hydrogen has no subscript: "H", but "H_{2}".
        String hydrogens = h > 1 ? "H_{" + h + "}" : "H";
        // The direction is computed only when DIRECTED is set. For NH2 with its bond pointing
        // right this gives "H_{2}N".
        boolean left = (opts & DIRECTED) != 0 && AtomLabelDirection.calculate(atom, view, h) == AtomLabelDirection.LEFT;
        return left ? hydrogens + symbol : symbol + hydrogens;
    }
}
