/*
 * Numbers atoms by a Morgan-style refinement. setMol seeds a class per atom, then refines the
 * classes from sorted neighbour classes and bond types while that splits more atoms apart. It then
 * ranks the distinct classes from 1. isVisible and appendLabel only read the map that setMol
 * fills.
 */
package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.AtomLabelProp;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Labels atoms with their graph invariant: the class of the atom after refining element, charge and neighbour
 * classes (Morgan), numbered from 1 so that symmetric atoms share the number.
 */
public class AtomGrinvLabeller implements AtomLabelProp {

    private final Map<MolAtom, Integer> invariants = new HashMap<>();

    @Override
    public void setMol(MoleculeGraph mol) {
        invariants.clear();
        int n = mol.getAtomCount();
        long[] classes = new long[n];
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            // Packs element, charge and bond count into one number; a neutral carbon with three
            // bonds gets 6*1000 + 50*10 + 3 = 6503.
            classes[i] = a.getAtno() * 1000L + (a.getCharge() + 50) * 10L + a.getBondCount();
        }
        int count = countClasses(classes);
        while (true) {
            long[] refined = new long[n];
            for (int i = 0; i < n; i++) {
                MolAtom a = mol.getAtom(i);
                long[] neighbours = new long[a.getBondCount()];
                for (int j = 0; j < neighbours.length; j++) {
                    int k = mol.indexOf(a.getBond(j).getOtherAtom(a));
                    neighbours[j] = k < 0 ? 0 : classes[k] * 4 + a.getBond(j).getType();
                }
                // Sorting makes the value independent of the order the bonds are stored in.
                Arrays.sort(neighbours);
                refined[i] = classes[i] * 31 + Arrays.hashCode(neighbours);
            }
            int refinedCount = countClasses(refined);
            // The count can only grow, up to n, so the loop ends; when a round splits nothing, the
            // previous classes are kept.
            if (refinedCount <= count) {
                break;
            }
            classes = refined;
            count = refinedCount;
        }
        long[] sorted = Arrays.stream(classes).distinct().sorted().toArray();
        for (int i = 0; i < n; i++) {
            // The label is the class's rank among the distinct values, so atoms with equal classes
            // share it; classes {6503, 8502, 6503} give 1, 2, 1.
            invariants.put(mol.getAtom(i), Arrays.binarySearch(sorted, classes[i]) + 1);
        }
    }

    private static int countClasses(long[] classes) {
        return (int) Arrays.stream(classes).distinct().count();
    }

    @Override
    public boolean isVisible(MolAtom atom) {
        return invariants.containsKey(atom);
    }

    @Override
    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        sb.append(invariants.get(atom)).append(',');
    }
}
