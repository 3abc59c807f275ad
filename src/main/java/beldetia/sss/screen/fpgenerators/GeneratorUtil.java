package beldetia.sss.screen.fpgenerators;

import beldetia.enumeration.homology.HomologyUtil;
import beldetia.marvin.modules.smarts.AtomExpressionParser;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Helpers of the fingerprint generators: the reduced molecules of the exploratory fingerprint and
 * the recursive SMARTS of query atoms.
 */
public final class GeneratorUtil {

    /** the one element every heavy atom becomes in the no-atom-info molecule */
    private static final int NO_ATOM_INFO_ATNO = 6;

    private GeneratorUtil() {
    }

    /**
     * @return a copy (same indices and S-groups) in which every element atom other than hydrogen is
     *         carbon, so paths and rings only carry the topology and bond types
     */
    public static MoleculeGraph getNoAtomInfoMolecule(MoleculeGraph graph) {
        // graph must be a Molecule; any other MoleculeGraph fails the cast.
        Molecule copy = ((Molecule) graph).clone();
        for (MolAtom atom : copy.getAtomArray()) {
            // Only atomic numbers 2 to 108 are replaced; hydrogen and all other values stay.
            if (atom.getAtno() > 1 && atom.getAtno() < 109) {
                atom.setAtno(NO_ATOM_INFO_ATNO);
            }
        }
        return copy;
    }

    /**
     * @return a copy (same indices and S-groups) in which every bond is single
     */
    public static MoleculeGraph getNoBondInfoMolecule(MoleculeGraph graph) {
        Molecule copy = ((Molecule) graph).clone();
        for (MolBond bond : copy.getBondArray()) {
            // Aromatic bonds become single too.
            bond.setType(MolBond.SINGLE);
        }
        return copy;
    }

    /**
     * @return whether the atom may stand for a variable number of atoms (R-group, homology group, link
     *         node), so that rings through it have no fixed size
     */
    public static boolean isTopologyExclusion(MolAtom atom) {
        return atom.getAtno() == MolAtom.RGROUP || HomologyUtil.isHomology(atom.getAliasstr()) || atom.isLinkNode();
    }

    /**
     * @return the parsed SMARTS expression of a query atom with recursive SMARTS, else null
     */
    public static SimpleNode getRecursiveSmartsNode(MolAtom atom) {
        String query = atom.getQueryLabel();
        // Labels without "$(" are not parsed at all.
        return query != null && query.contains("$(") ? getRecursiveSmartsNode(query) : null;
    }

    /**
     * @return the parsed expression of a SMARTS atom: the first bracket atom of the text if it starts
     *         with one, else the whole text; null if it cannot be parsed
     */
    public static SimpleNode getRecursiveSmartsNode(String smarts) {
        String expression = smarts;
        // The scan counts nested brackets, so "[C;$([OH])]CC" yields "C;$([OH])". If the first
        // bracket never closes, everything after it is used; "[" alone gives an empty expression.
        if (smarts.startsWith("[")) {
            int depth = 0;
            int end = 0;
            do {
                char c = smarts.charAt(end++);
                depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            } while (depth > 0 && end < smarts.length());
            expression = smarts.substring(1, depth == 0 ? end - 1 : end);
        }
        return AtomExpressionParser.parse(expression);
    }
}
