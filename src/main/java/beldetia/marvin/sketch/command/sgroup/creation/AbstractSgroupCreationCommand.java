package beldetia.marvin.sketch.command.sgroup.creation;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.struc.Molecule;

/**
 * Makes an S-group of the selected atoms: nothing happens without a selection; the history records the new
 * S-group.
 */
public abstract class AbstractSgroupCreationCommand extends DefaultRunnableSketchCommand {

    @Override
    public void execute(EditorContext context) {
        // With no selected atom or bond, nothing happens and nothing is recorded.
        if (context.getSelection().getMainMoleculeGraph().isEmpty()) {
            return;
        }
        Molecule mol = context.getContainedMolecule();
        synchronized (mol.getLock()) {
            // A false result means the document did not change, so no history is recorded.
            if (!executeSpecificCommand(context)) {
                return;
            }
        }
        // The edit is recorded outside the molecule's lock.
        doHistorize(context);
    }

    /**
     * Creates the S-group of the selection.
     *
     * @return whether the document changed
     */
    abstract boolean executeSpecificCommand(EditorContext context);
}
