package beldetia.struc.util.atomutil;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * The side an atom label grows to, away from the atom's bonds as seen through the view.
 */
public final class AtomLabelDirection {

    /** The label grows to the right of the atom symbol (NH2). */
    public static final int RIGHT = 0;
    /** The label grows to the left of the atom symbol (H2N). */
    public static final int LEFT = 1;

    private AtomLabelDirection() {
    }

    /**
     * An atom without bonds is written with the hydrogens first if it is a chalcogen or a halogen (H2O, HCl).
     * Otherwise the label grows to the left if its bonds point to the right.
     *
     * @return {@link #RIGHT} or {@link #LEFT}
     */
    public static int calculate(MolAtom atom, CTransform3D view, int implicitH) {
        if (atom.getBondCount() == 0) {
            int atno = atom.getAtno();
            // Atomic numbers of O, S, Se, Te and of F, Cl, Br, I.
            boolean hFirst = atno == 8 || atno == 16 || atno == 34 || atno == 52 || atno == 9 || atno == 17
                    || atno == 35 || atno == 53;
            // Without implicit hydrogens there is nothing to move, so the result is RIGHT.
            return (hFirst && implicitH > 0) ? LEFT : RIGHT;
        }
        DPoint3 p = atom.getLocation();
        if (view != null) {
            view.transform(p);
        }
        double dx = 0.0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            DPoint3 q = atom.getBond(i).getOtherAtom(atom).getLocation();
            if (view != null) {
                view.transform(q);
            }
            // Each bond adds the x part of its unit vector; zero-length bonds add nothing.
            double length = Math.hypot(q.x - p.x, q.y - p.y);
            if (length > 0.0) {
                dx += (q.x - p.x) / length;
            }
        }
        // One bond pointing right gives 1.0, so the result is LEFT. Two bonds at 120° and 240°
        // give -1.0, and a lone vertical bond gives 0, so both give RIGHT. The 0.1 margin keeps
        // near-balanced bonds RIGHT.
        return dx > 0.1 ? LEFT : RIGHT;
    }
}
