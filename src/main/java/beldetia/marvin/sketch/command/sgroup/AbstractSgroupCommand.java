/*
 * Picks the S-groups to act on from the pointed item, or from the general action when nothing is
 * pointed. Each picked S-group is handed to doSpecificSgroupAction while the contained molecule's
 * lock is held. For EXPAND_ALL, the search covers the contained molecule and, if it belongs to a
 * reaction, its reactants, agents and products. An empty pick ends the command without a history
 * record; otherwise one record follows all the actions.
 */
package beldetia.marvin.sketch.command.sgroup;

import java.util.ArrayList;
import java.util.List;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;

/**
 * A command on the S-group of the pointed item (an S-group, or the smallest one holding the pointed atom); with
 * nothing pointed, on the S-groups its general action names.
 */
public abstract class AbstractSgroupCommand extends DefaultRunnableSketchCommand {

    /** The S-groups a command acts on when no S-group is pointed. */
    public enum GeneralAction {
        /** All contracted S-groups. */
        EXPAND_ALL
    }

    private final PointedObject pointedObject;
    private final GeneralAction generalAction;

    protected AbstractSgroupCommand(PointedObject pointedObject, GeneralAction generalAction) {
        this.pointedObject = pointedObject;
        this.generalAction = generalAction;
    }

    @Override
    public void execute(EditorContext context) {
        Molecule mol = context.getContainedMolecule();
        List<Sgroup> sgroups = new ArrayList<>();
        // A pointed object whose contained object is null counts as nothing pointed, so the
        // general action applies.
        Object pointed = pointedObject == null ? null : pointedObject.getContainedObject();
        if (pointed instanceof Sgroup) {
            sgroups.add((Sgroup) pointed);
        } else if (pointed instanceof MolAtom && ((MolAtom) pointed).getParent() instanceof Molecule) {
            MolAtom atom = (MolAtom) pointed;
            Sgroup sg = ((Molecule) atom.getParent()).findSmallestSgroupContaining(atom);
            if (sg != null) {
                sgroups.add(sg);
            }
        } else if (pointed == null && generalAction == GeneralAction.EXPAND_ALL) {
            List<Molecule> molecules = new ArrayList<>(List.of(mol));
            RxnMolecule rxn = RxnMolecule.getReaction(mol);
            if (rxn != null) {
                molecules.addAll(List.of(rxn.getReactants()));
                molecules.addAll(List.of(rxn.getAgents()));
                molecules.addAll(List.of(rxn.getProducts()));
            }
            for (Molecule m : molecules) {
                for (Sgroup sg : m.getSgroupArray()) {
                    if (sg.getXState() == Sgroup.XSTATE_C) {
                        sgroups.add(sg);
                    }
                }
            }
        }
        if (sgroups.isEmpty()) {
            return;
        }
        synchronized (mol.getLock()) {
            for (Sgroup sg : sgroups) {
                doSpecificSgroupAction(context, sg);
            }
        }
        doHistorize(context);
    }

    /**
     * This method is package-private, so only subclasses in this package can implement it. It runs
     * under the molecule's lock, once per S-group.
     */
    abstract void doSpecificSgroupAction(EditorContext context, Sgroup sgroup);
}
