package beldetia.struc.sgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

/**
 * Polymer repeating unit (SRU and the other polymer types) with its connectivity ("ht", "hh", "eu", also padded
 * as the editor passes them, e.g. "ht ") and subscript (usually "n").
 */
public class RepeatingUnitSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    /** The polymer S-group types by the codes the editor passes. */
    private static final SgroupType[] TYPES = {SgroupType.SRU, SgroupType.SRU, SgroupType.COPOLYMER,
        SgroupType.MONOMER, SgroupType.CROSSLINK, SgroupType.GRAFT, SgroupType.MODIFICATION, SgroupType.ANYPOLYMER};

    private int subType;
    private boolean flipped;
    private final List<MolBond[]> mergedBracketBonds = new ArrayList<>();

    public RepeatingUnitSgroup(Molecule parent, String connectivity, int type) {
        // Codes 0 and 1 both give SRU; a code outside TYPES also falls back to SRU.
        this(parent, connectivity, type >= 0 && type < TYPES.length ? TYPES[type] : SgroupType.SRU);
    }

    public RepeatingUnitSgroup(Molecule parent, String connectivity, SgroupType type) {
        super(parent, type);
        // Prefix tests accept padded codes such as "ht "; anything not starting with "hh" or "ht"
        // is EU, and null throws.
        setConnectivity(connectivity.startsWith("hh") ? CONN_HH : connectivity.startsWith("ht") ? CONN_HT : CONN_EU);
        setSubscript("n");
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /** Makes the two crossing bonds share one bracket. */
    public void mergeBrackets(MolBond b1, MolBond b2) {
        mergedBracketBonds.add(new MolBond[] {b1, b2});
    }

    public List<MolBond[]> getMergedBracketBonds() {
        return mergedBracketBonds;
    }

    /**
     * Closes the open ends of the unit with star atoms: when fewer than two bonds cross the unit, star atoms
     * are bound to its first and last atom (those not already crossing).
     */
    public void addStarAtoms() {
        Molecule mol = getParentMolecule();
        MolBond[] crossing = findCrossingBonds();
        if (mol == null || atoms.isEmpty() || crossing.length >= 2) {
            return;
        }
        // With one atom both ends are that atom, and it gets a star on each side.
        MolAtom[] ends = {atoms.get(0), atoms.get(atoms.size() - 1)};
        // The first end's star goes 1.54 to the left and the last end's 1.54 to the right; dx
        // flips after each end.
        double dx = -1.54;
        for (MolAtom end : ends) {
            // Counted again on each pass, so the last end gets no star once the first star's bond
            // brings the crossings to two.
            if (findCrossingBonds().length >= 2) {
                return;
            }
            if (atoms.size() == 1 || !isBoundOutside(end)) {
                MolAtom star = new MolAtom(MolAtom.PSEUDO, end.getX() + dx, end.getY(), end.getZ());
                star.setAliasstr("*");
                mol.add(star);
                mol.add(new MolBond(end, star));
            }
            dx = -dx;
        }
    }

    private boolean isBoundOutside(MolAtom a) {
        for (int i = 0; i < a.getBondCount(); i++) {
            if (!contains(a.getLigand(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Sgroup newInstance(Molecule m) {
        // The copy keeps the type; subType and flipped are set in copyTo.
        return new RepeatingUnitSgroup(m, "eu", getSgroupType());
    }

    @Override
    protected void copyTo(Sgroup sg, Map<MolAtom, MolAtom> atomMap) {
        super.copyTo(sg, atomMap);
        RepeatingUnitSgroup r = (RepeatingUnitSgroup) sg;
        r.subType = subType;
        r.flipped = flipped;
    }
}
