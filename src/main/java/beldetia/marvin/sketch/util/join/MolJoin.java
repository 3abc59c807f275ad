package beldetia.marvin.sketch.util.join;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a fragment being placed will join the molecule, as seen on the screen plane: each fragment atom pairs with
 * the nearest atom of the molecule. The joint atom joins within the stick distance (the primary join); the other
 * fragment atoms merge within the merge distance (secondary joins; primary when there is no joint atom).
 */
public class MolJoin {

    /**
     * Null makes joinPoints return no joins at all.
     */
    private final MoleculeGraph mol;
    private final MoleculeGraph fragment;
    private final double stickDistance;
    private final double mergeDistance;
    private final MolAtom joint;
    private final CTransform3D viewTransform;

    public MolJoin(MoleculeGraph mol, MoleculeGraph fragment, double stickDistance, double mergeDistance,
                   MolAtom joint, CTransform3D viewTransform) {
        this.mol = mol;
        this.fragment = fragment;
        this.stickDistance = stickDistance;
        this.mergeDistance = mergeDistance;
        this.joint = joint;
        this.viewTransform = viewTransform;
    }

    /**
     * @return fragment atom, molecule atom, fragment atom, ... of the primary joins
     */
    public List<MolAtom> getPrimaryJoinPoints(OwnMultiCenterFilter filter) {
        return joinPoints(filter, true);
    }

    /**
     * @return fragment atom, molecule atom, fragment atom, ... of the secondary joins
     */
    public List<MolAtom> getSecondaryJoinPoints(OwnMultiCenterFilter filter) {
        return joinPoints(filter, false);
    }

    /**
     * Secondary joins are never made when there is no joint atom. Every fragment atom is then
     * primary and uses the merge distance.
     */
    private List<MolAtom> joinPoints(OwnMultiCenterFilter filter, boolean primary) {
        List<MolAtom> points = new ArrayList<>();
        // No molecule to join with, so the list is empty.
        if (mol == null) {
            return points;
        }
        for (MolAtom f : fragment.getAtomArray()) {
            // With a joint atom, only that atom is primary; every other fragment atom is
            // secondary.
            boolean isPrimary = joint == null || f == joint;
            if (isPrimary != primary) {
                continue;
            }
            // The reach starts at the limit and shrinks to each accepted distance, so the last
            // match is the nearest. On a tie (d == reach) the later molecule atom wins.
            double reach = f == joint ? stickDistance : mergeDistance;
            MolAtom nearest = null;
            for (MolAtom m : mol.getAtomArray()) {
                double d = distance(f, m);
                // Molecule atoms that belong to the fragment are skipped, so a fragment atom never
                // pairs with itself or its own fragment.
                if (!fragment.contains(m) && filter.accept(m) && d <= reach) {
                    nearest = m;
                    reach = d;
                }
            }
            if (nearest != null) {
                // Pairs are appended flat: even indexes hold fragment atoms, odd indexes their
                // partners. Several fragment atoms may pair with the same molecule atom.
                points.add(f);
                points.add(nearest);
            }
        }
        return points;
    }

    private double distance(MolAtom a, MolAtom b) {
        DPoint3 p = a.getLocation();
        DPoint3 q = b.getLocation();
        viewTransform.transform(p);
        viewTransform.transform(q);
        // Only x and y after the view transform count, so depth is ignored. For example, (0, 0)
        // and (3, 4) give 5.
        return Math.hypot(p.x - q.x, p.y - q.y);
    }
}
