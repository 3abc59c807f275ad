package beldetia.marvin.sketch;

import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MDocument;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

/**
 * What editor commands and painting layers see of the editor: the document, the selection, the pointed item and
 * the history.
 */
public interface EditorContext {

    /**
     * @return the primary molecule of the document (the reaction, if it is one)
     */
    Molecule getContainedMolecule();

    /**
     * MolEditor replaces this on setMol and undo, so a reference is good only for the current
     * command.
     */
    MDocument getDocument();

    /**
     * Kept as a separate document holding the selected atoms, bonds and objects.
     */
    MSelectionDocument getSelection();

    /** Empties the selection. */
    void unselect();

    /**
     * Records the document in the undo history.
     *
     * @param chemicalChange whether the structure changed (listeners of the molecule are told)
     */
    void doHistorize(boolean chemicalChange);

    /**
     * Records the document in the undo history without telling the listeners of the molecule.
     */
    void histrorizeWithNoMolPropertyChange(boolean chemicalChange);

    /** Sets the data S-group whose label is pointed, or null. */
    void setDataSgroupObject(DataSgroup sgroup);

    /**
     * The item under the pointer, or null. MolEditor clears it when doHistorize records an edit.
     */
    PointedObject getPointedObject();

    /** Model distance within which a placed fragment's atom sticks to an atom of the molecule. */
    double getStickDistance();

    /** Model distance within which atoms of a placed fragment merge with atoms of the molecule. */
    double getMergeDistance();
}
