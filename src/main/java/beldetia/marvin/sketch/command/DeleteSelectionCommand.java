/*
 * Removes the selection under a caller-supplied lock, in a fixed order. First the selected bonds
 * go, then the selected atoms after their broken S-groups are handled, then the selected objects
 * other than structures; a reaction arrow is detached from its reaction before it leaves the
 * document. Afterwards the reaction's disconnected components are split and fixReaction runs
 * whatever was deleted, but only an actual deletion is recorded in the history.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.modules.AtomActions;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MChemicalStruct;

/**
 * Deletes the selection: the selected atoms with their bonds, the selected bonds and objects. Reaction components
 * left in pieces are split and the reaction is fixed up; the selection is emptied and the edit recorded.
 */
public class DeleteSelectionCommand implements CallableSketchCommand<Boolean> {

    /**
     * This monitor is held for the whole call; the caller decides which object it is.
     */
    private final Object lock;
    private final boolean automaticReactionCalculation;

    public DeleteSelectionCommand(Object lock, boolean automaticReactionCalculation) {
        this.lock = lock;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    /**
     * @return whether anything was deleted
     */
    @Override
    public Boolean call(EditorContext context) {
        synchronized (lock) {
            MDocument doc = context.getDocument();
            MSelectionDocument selection = context.getSelection();
            MoleculeGraph selected = selection.getMainMoleculeGraph();
            boolean deleted = false;
            // A bond with no parent is skipped and does not count as a deletion.
            for (MolBond bond : selected.getBondArray()) {
                if (bond.getParent() != null) {
                    bond.getParent().removeBond(bond);
                    deleted = true;
                }
            }
            // Every selected atom counts as deleted. Its broken S-groups are handled before
            // AtomActions removes the atom.
            for (MolAtom atom : selected.getAtomArray()) {
                SgroupUtilShadow.removeBrokenSgroup(atom);
                AtomActions.removeAtom(doc, atom);
                deleted = true;
            }
            for (MObject o : selection.getAllObjects()) {
                // The MChemicalStruct is left alone, since its atoms and bonds were handled above.
                if (!(o instanceof MChemicalStruct)) {
                    RxnMolecule rxn = RxnMolecule.getReaction(doc.getMainMoleculeGraph());
                    // If the object is the reaction's arrow, the reaction drops it before the
                    // document does.
                    if (rxn != null && rxn.getReactionArrow(false) == o) {
                        rxn.removeReactionArrow();
                    }
                    doc.removeObject(o);
                    deleted = true;
                }
            }
            RxnMolecule rxn = RxnMolecule.getReaction(doc.getMainMoleculeGraph());
            if (rxn != null) {
                rxn.splitAllDisconnectedComponents();
            }
            ReactionEditUtils.fixReaction(context.getContainedMolecule(), automaticReactionCalculation);
            // The selection is emptied even when nothing was deleted.
            context.unselect();
            if (deleted) {
                context.doHistorize(true);
            }
            return deleted;
        }
    }
}
