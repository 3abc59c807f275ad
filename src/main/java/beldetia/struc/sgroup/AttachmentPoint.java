package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;

/** An attachment point of a superatom S-group: the group atom and its order (1, 2, ...). */
public class AttachmentPoint {

    private final MolAtom atom;
    private final int order;

    public AttachmentPoint(MolAtom atom, int order) {
        this.atom = atom;
        // Order is stored as given, without range checks; both fields are fixed after
        // construction.
        this.order = order;
    }

    public MolAtom getAtom() {
        return atom;
    }

    public int getOrder() {
        return order;
    }
}
