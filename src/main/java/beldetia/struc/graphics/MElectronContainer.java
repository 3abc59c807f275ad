package beldetia.struc.graphics;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drawn electrons (lone pair or radical) of an atom, as a document object; its points are the electrons.
 */
public class MElectronContainer extends MObject {

    private static final long serialVersionUID = 1L;

    private final MolAtom atom;

    public MElectronContainer(MolAtom atom, MElectron... electrons) {
        this.atom = atom;
        // The electrons become the points in the order given; passing none gives an empty
        // container.
        points.addAll(Arrays.asList(electrons));
    }

    public MolAtom getAtom() {
        return atom;
    }

    /**
     * @return the electron containers of the atom's document that belong to the atom
     */
    public static List<MElectronContainer> collectLonePairContainersOfAtom(MolAtom atom) {
        List<MElectronContainer> containers = new ArrayList<>();
        // An atom without a parent or a document yields an empty list.
        MDocument doc = atom.getParent() == null ? null : atom.getParent().getDocument();
        if (doc != null) {
            for (MObject o : doc.getAllObjects()) {
                // Matched by identity of the atom object.
                if (o instanceof MElectronContainer && ((MElectronContainer) o).atom == atom) {
                    containers.add((MElectronContainer) o);
                }
            }
        }
        return containers;
    }
}
