package beldetia.struc.sgroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

/**
 * Abbreviated group (e.g. Ph, COOH). Expanded, its atoms are in the molecule; contracted, a single
 * {@link SgroupAtom} stands for them, bound to the outside atoms of the crossing bonds.
 */
public class SuperatomSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    /**
     * Created with the group, but it is in the molecule only while the group is contracted.
     */
    private SgroupAtom superAtom = new SgroupAtom(this);
    private boolean expanded = true;
    private final List<MolAtom> attachmentAtoms = new ArrayList<>();
    /** While contracted: the bonds inside the group and the original crossing bonds by their stand-ins. */
    private List<MolBond> hiddenBonds = new ArrayList<>();
    private Map<MolBond, MolBond> crossingByStandIn = new IdentityHashMap<>();

    public SuperatomSgroup(Molecule parent) {
        this(parent, SgroupType.SUPERATOM);
    }

    protected SuperatomSgroup(Molecule parent, SgroupType type) {
        super(parent, type);
    }

    public MolAtom getSuperAtom() {
        return superAtom;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public int getXState() {
        return expanded ? XSTATE_X : XSTATE_C;
    }

    @Override
    public boolean hasBrackets() {
        // Superatom groups are drawn without brackets, expanded or not.
        return false;
    }

    /** Declares an atom of the group as an attachment point (from files or the editor). */
    public void addAttachmentPoint(MolAtom a) {
        attachmentAtoms.add(a);
    }

    /** Group atoms bound to atoms outside the group, in crossing bond order. */
    public MolAtom[] getAttachAtoms() {
        // The set keeps first-seen order and lists an atom once even if it has several crossing
        // bonds.
        Set<MolAtom> result = new LinkedHashSet<>();
        if (expanded) {
            for (MolBond b : findCrossingBonds()) {
                result.add(contains(b.getAtom1()) ? b.getAtom1() : b.getAtom2());
            }
        } else {
            for (MolBond b : crossingByStandIn.values()) {
                result.add(contains(b.getAtom1()) ? b.getAtom1() : b.getAtom2());
            }
        }
        return result.toArray(new MolAtom[0]);
    }

    /** Bound attach atoms followed by the declared free attachment points. */
    public MolAtom[] getAllAttachAtoms() {
        // Bound attach atoms come first; a declared point that is already bound is not listed
        // twice.
        Set<MolAtom> result = new LinkedHashSet<>(List.of(getAttachAtoms()));
        result.addAll(attachmentAtoms);
        return result.toArray(new MolAtom[0]);
    }

    /** Declared attachment points, numbered 1, 2, ... in the order declared. */
    public List<AttachmentPoint> getAttachmentPoints() {
        List<AttachmentPoint> points = new ArrayList<>();
        for (int i = 0; i < attachmentAtoms.size(); i++) {
            points.add(new AttachmentPoint(attachmentAtoms.get(i), i + 1));
        }
        return points;
    }

    /** The original crossing bond that a bond of the contracted group stands in for, or the bond itself. */
    MolBond getOriginalCrossingBond(MolBond b) {
        return crossingByStandIn.getOrDefault(b, b);
    }

    /** Declared attachment points not used by a bond. */
    public int getFreeAttachmentPointCount() {
        // An atom declared twice counts once. Example: declared {A, B}, bound {A} gives 1.
        Set<MolAtom> free = new LinkedHashSet<>(attachmentAtoms);
        free.removeAll(List.of(getAttachAtoms()));
        return free.size();
    }

    /** Replaces the group atoms in the molecule by the superatom. */
    public void contract() {
        Molecule mol = getParentMolecule();
        // No-op when already contracted, detached from a molecule, or empty.
        if (!expanded || mol == null || atoms.isEmpty()) {
            return;
        }
        // Crossing bonds must be found before any atom or bond leaves the molecule.
        MolBond[] crossing = findCrossingBonds();
        hiddenBonds = new ArrayList<>();
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); i++) {
                MolBond b = a.getBond(i);
                // Each inner bond is recorded once, from the side of its first atom.
                if (b.getAtom1() == a && contains(b.getAtom2())) {
                    hiddenBonds.add(b);
                }
            }
        }
        // The superatom sits on the group atom of the first crossing bond, or on the first group
        // atom if nothing crosses.
        MolAtom anchor = crossing.length > 0 ? (contains(crossing[0].getAtom1()) ? crossing[0].getAtom1()
                : crossing[0].getAtom2()) : atoms.get(0);
        DPoint3 p = anchor.getLocation();
        superAtom.setXYZ(p.x, p.y, p.z);
        mol.add(superAtom);
        crossingByStandIn = new IdentityHashMap<>();
        // The group must still list its atoms while contracted, since expand() and copyTo() walk
        // them. The loop runs over this copy, and the atoms are added back after the removals.
        List<MolAtom> groupAtoms = new ArrayList<>(atoms);
        for (MolBond b : crossing) {
            mol.removeBond(b);
            MolBond standIn = contains(b.getAtom1()) ? b.cloneBond(superAtom, b.getAtom2())
                    : b.cloneBond(b.getAtom1(), superAtom);
            mol.add(standIn);
            crossingByStandIn.put(standIn, b);
        }
        for (MolAtom a : groupAtoms) {
            mol.removeAtom(a);
        }
        atoms.addAll(groupAtoms);
        expanded = false;
    }

    /** Puts the group atoms back in place of the superatom. */
    public void expand() {
        Molecule mol = getParentMolecule();
        if (expanded || mol == null) {
            return;
        }
        for (MolAtom a : atoms) {
            mol.add(a);
        }
        for (MolBond b : hiddenBonds) {
            mol.add(b);
        }
        List<MolBond> crossing = new ArrayList<>(crossingByStandIn.values());
        mol.removeAtom(superAtom);
        for (MolBond b : crossing) {
            mol.add(b);
        }
        hiddenBonds = new ArrayList<>();
        crossingByStandIn = new IdentityHashMap<>();
        expanded = true;
    }

    @Override
    protected Sgroup newInstance(Molecule m) {
        return new SuperatomSgroup(m);
    }

    @Override
    protected void copyTo(Sgroup sg, Map<MolAtom, MolAtom> atomMap) {
        SuperatomSgroup s = (SuperatomSgroup) sg;
        // While contracted, the group atoms are not in the molecule. They are cloned here, and
        // putIfAbsent keeps any mapping already made.
        if (!expanded) {
            for (MolAtom a : atoms) {
                atomMap.putIfAbsent(a, a.cloneAtom());
            }
            for (MolBond b : hiddenBonds) {
                s.hiddenBonds.add(b.cloneBond(atomMap.get(b.getAtom1()), atomMap.get(b.getAtom2())));
            }
            // atomMap must already map the superatom, which is in the molecule while contracted.
            MolAtom copy = atomMap.get(superAtom);
            s.superAtom = (SgroupAtom) copy;
            s.superAtom.setSgroup(s);
            for (Map.Entry<MolBond, MolBond> e : crossingByStandIn.entrySet()) {
                MolBond original = e.getValue();
                MolAtom out = atomMap.get(e.getKey().getOtherAtom(superAtom));
                boolean firstInside = contains(original.getAtom1());
                MolAtom in = atomMap.get(firstInside ? original.getAtom1() : original.getAtom2());
                s.crossingByStandIn.put(copy.getBondTo(out),
                        firstInside ? original.cloneBond(in, out) : original.cloneBond(out, in));
            }
            s.expanded = false;
        }
        // Runs after the contracted group's atoms are in atomMap, so their copies are mapped.
        super.copyTo(sg, atomMap);
        for (MolAtom a : attachmentAtoms) {
            // An attachment atom without a copy in atomMap is kept as is.
            s.attachmentAtoms.add(atomMap.getOrDefault(a, a));
        }
    }
}
