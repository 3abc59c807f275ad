/*
 * Rotates the whole fragment that contains a given bond about the z axis, so that the bond takes a
 * direction chosen by a subclass. The pivot is the bond's midpoint, and the angle comes from
 * detrminePhiForDirection, given the bond's x/y extent. All of this runs under the graph-union
 * lock, and the change is recorded in history once the rotation is done.
 */
package beldetia.marvin.sketch.command.alignment;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

public abstract class AbstractAlignBondCommand extends DefaultRunnableSketchCommand {

    protected MolBond bond;

    protected AbstractAlignBondCommand(MolBond bond) {
        this.bond = bond;
    }

    @Override
    public void execute(EditorContext context) {
        final Molecule mol = context.getContainedMolecule();
        final MoleculeGraph umol = mol.getGraphUnion();
        // The fragment search, the reading of coordinates and the transform all run under the
        // union graph's lock, so the atom positions stay consistent while they are read and moved.
        synchronized (umol.getLock()) {
            final MolAtom a1 = bond.getAtom1();
            final MolAtom a2 = bond.getAtom2();
            final SelectionMolecule frag = new SelectionMolecule();
            // Only the fragment reachable from atom1 is collected, so other fragments in the
            // molecule are not moved.
            umol.findFrag(umol.indexOf(a1), MoleculeGraph.FRAG_BASIC, frag);
            final DPoint3 p1 = a1.getLocation();
            final DPoint3 p2 = a2.getLocation();
            // The bond midpoint is the rotation centre, so the bond stays in place while it turns;
            // for atoms at (0,0,0) and (2,4,0) it is (1,2,0), and dx=2, dy=4.
            DPoint3 o = new DPoint3((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, (p1.z + p2.z) / 2);
            double dx = p2.x - p1.x;
            double dy = p2.y - p1.y;
            double phi = detrminePhiForDirection(dx, dy);
            final CTransform3D T = new CTransform3D();
            T.setRotation(0, 0, 1, phi);
            T.setRotationCenter(o);
            frag.transform(T);
            doHistorize(context);
        }
    }

    /**
     * Receives the bond's x and y extent from atom1 to atom2 and returns the angle that is passed
     * to the z-axis rotation.
     */
    protected abstract double detrminePhiForDirection(double dx, double dy);
}
