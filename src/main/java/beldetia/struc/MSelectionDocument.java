package beldetia.struc;

/**
 * The selected part of a document: a selection molecule and the selected objects.
 */
public class MSelectionDocument extends MDocument {

    private static final long serialVersionUID = 1L;

    public MSelectionDocument() {
        // A selection molecule is always the main graph.
        super(new SelectionMolecule());
    }

    /**
     * This is an overload, not an override. The inherited setMainMoleculeGraph(MoleculeGraph)
     * still accepts any graph.
     */
    public void setMainMoleculeGraph(SelectionMolecule selection) {
        super.setMainMoleculeGraph(selection);
    }

    /** Empties the selection. */
    public void clear() {
        getMainMoleculeGraph().clear();
        // This walks a copy, so removing is fine. It also removes the struct at index 0; the next
        // setMainMoleculeGraph inserts a new one.
        for (MObject o : getAllObjects()) {
            removeObject(o);
        }
    }
}
