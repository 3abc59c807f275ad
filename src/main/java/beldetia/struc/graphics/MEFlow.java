package beldetia.struc.graphics;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.List;

/**
 * Electron flow arrow of a document: from a source (atom, bond or electrons) to a sink (an atom, a bond, or an
 * atom pair where a bond forms).
 */
public class MEFlow extends MPolyline {

    private static final long serialVersionUID = 1L;

    /**
     * Slot 0 is the source and slot 1 the sink; a sink may be an atom, a bond or a MolAtom[] pair.
     */
    private final Object[] molObjects = new Object[2];

    public MEFlow() {
        // End head flag 128 makes this a curved arrow, and the 90 degree arc angle bends each
        // segment.
        setArrowFlags(1, 128);
        setArcAngle(90);
        setArrowLength(1, 0.6);
        setArrowWidth(1, 0.4);
    }

    /**
     * @param i 0 for the source, 1 for the sink
     */
    public Object getMolObject(int i) {
        return molObjects[i];
    }

    public void setMolObject(int i, Object o) {
        molObjects[i] = o;
    }

    /** The source atom, or the atom of the source electrons; else null. */
    public MolAtom getSourceAtom() {
        Object o = molObjects[0];
        // Electrons count by the atom they belong to.
        return o instanceof MElectronContainer ? ((MElectronContainer) o).getAtom()
                : o instanceof MolAtom ? (MolAtom) o : null;
    }

    public MolBond getSourceBond() {
        return molObjects[0] instanceof MolBond ? (MolBond) molObjects[0] : null;
    }

    public MolBond getSinkBond() {
        return molObjects[1] instanceof MolBond ? (MolBond) molObjects[1] : null;
    }

    /** The sink atom pair, the sink atom, or the atoms of the sink bond; null for no sink. */
    public MolAtom[] getSinkAtoms() {
        Object o = molObjects[1];
        if (o instanceof MolBond) {
            return new MolAtom[] {((MolBond) o).getAtom1(), ((MolBond) o).getAtom2()};
        }
        // A null sink returns null; a sink of any other type makes the cast throw
        // ClassCastException.
        return o instanceof MolAtom ? new MolAtom[] {(MolAtom) o} : (MolAtom[]) o;
    }

    /**
     * @return the flows of the atom's document whose sink is the atom or an atom pair holding it
     */
    public static List<MEFlow> getEFlowsToAtom(MolAtom atom) {
        List<MEFlow> flows = new ArrayList<>();
        // An atom without a parent or a document yields an empty list.
        MDocument doc = atom.getParent() == null ? null : atom.getParent().getDocument();
        if (doc != null) {
            for (MObject o : doc.getAllObjects()) {
                if (o instanceof MEFlow && isSinkAtom((MEFlow) o, atom)) {
                    flows.add((MEFlow) o);
                }
            }
        }
        return flows;
    }

    private static boolean isSinkAtom(MEFlow flow, MolAtom atom) {
        Object sink = flow.getMolObject(1);
        if (sink instanceof MolAtom[]) {
            for (MolAtom a : (MolAtom[]) sink) {
                // Compared by identity, not equals, so only this very atom object matches.
                if (a == atom) {
                    return true;
                }
            }
        }
        return sink == atom;
    }

    /**
     * Forgets the electrons the arrow started from at the atom; they are placed again when painted. No electron
     * objects are kept yet, so there is nothing to forget.
     */
    public void resetBaseElectronContainer(MolAtom atom, MDocument doc) {
    }

    /**
     * Makes the arrow end at its end points again instead of at the electrons. The end points are always used.
     */
    public void setSkipsToEndPoints() {
    }
}
