/*
 * For each atom with a query label, builds the sorted list of aromaticity primitives in its parsed
 * expression and counts the tuple of atomic number and that list through OccurrenceChecker. Each
 * primitive is marked with ! when an odd number of NOT nodes lie above it.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.marvin.modules.smarts.AtomExpressionParser;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.Multiset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Compares the aromatic (a) and aliphatic (A) primitives of the atoms' query labels, negations included. */
class AromaticityQueryPropertyChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (MolAtom atom : molecule.atoms()) {
            String label = atom.getQueryLabel();
            // Square brackets around the whole label are stripped so the parser gets a bare atom
            // expression. An empty label gives no node and so no primitives.
            if (label.startsWith("[") && label.endsWith("]")) {
                label = label.substring(1, label.length() - 1);
            }
            SimpleNode node = label.isEmpty() ? null : AtomExpressionParser.parse(label);
            List<String> primitives = new ArrayList<>();
            addAromaticity(node, false, primitives);
            // Atoms without any aromaticity primitive add nothing. Sorting makes the same
            // primitives, written in another order, compare equal.
            if (!primitives.isEmpty()) {
                Collections.sort(primitives);
                values.add(Arrays.asList(atom.getAtno(), primitives));
            }
        }
    }

    private static void addAromaticity(SimpleNode node, boolean negated, List<String> primitives) {
        if (node == null) {
            return;
        }
        if (node.getId() == SimpleNode.AROMATICITY) {
            primitives.add((negated ? "!" : "") + node.getValue());
        }
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            // XOR flips the negation at each NOT node, so a primitive under two nested NOT nodes
            // counts as not negated.
            addAromaticity(node.jjtGetChild(i), negated ^ node.getId() == SimpleNode.NOT, primitives);
        }
    }
}
