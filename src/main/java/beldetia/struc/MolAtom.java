package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Atom (node) of a molecule graph: element, coordinates, charge, isotope, radical, hydrogens and the
 * bonds to its neighbours. The bond list is kept by the molecule the atom belongs to.
 */
public class MolAtom extends PropertyHolder implements Cloneable {

    private static final long serialVersionUID = 1L;

    /** Any atom (query "A"). */
    public static final int ANY = 128;
    /** Any atom except carbon and hydrogen (query "Q"). */
    public static final int HETERO = 129;
    /** Atom list (query). */
    public static final int LIST = 130;
    /** Negated atom list (query). */
    public static final int NOTLIST = 131;
    /** Lone pair. */
    public static final int LP = 132;
    /** Pseudo atom ("*" or a named label kept as alias). */
    public static final int PSEUDO = 133;
    /** R-group reference atom. */
    public static final int RGROUP = 134;
    /** Contracted S-group (superatom). */
    public static final int SGROUP = 135;
    /** R-group attachment point. */
    public static final int RGROUP_ATTACHMENT = 138;

    /** Unspecified parity flag in {@link #getFlags()}. */
    public static final int PARITY_UNSPEC = 4;
    /**
     * Covers the low three flag bits. Use it with setFlags(value, mask).
     */
    public static final int PARITY_MASK = 7;

    /**
     * Position i holds atomic number i + 1, so the order must stay that of atomic numbers 1 to
     * 118.
     */
    private static final String[] SYMBOLS = ("H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni"
            + " Cu Zn Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu"
            + " Gd Tb Dy Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf"
            + " Es Fm Md No Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og").split(" ");

    /**
     * Map.of refuses null values, so labelless types map to "". LIST and NOTLIST share "L", and
     * numOf does not map "L" back.
     */
    private static final Map<Integer, String> PSEUDO_SYMBOLS = Map.of(ANY, "A", HETERO, "Q", LIST, "L",
            NOTLIST, "L", LP, "LP", PSEUDO, "*", RGROUP, "R", SGROUP, "", RGROUP_ATTACHMENT, "");

    /** Single bond covalent radii in Angstroms for atomic numbers 1-54; others use 1.5. */
    private static final double[] COVALENT_RADII = {0.31, 0.28, 1.28, 0.96, 0.84, 0.76, 0.71, 0.66, 0.57, 0.58,
        1.66, 1.41, 1.21, 1.11, 1.07, 1.05, 1.02, 1.06, 2.03, 1.76, 1.70, 1.60, 1.53, 1.39, 1.39, 1.32, 1.26, 1.24,
        1.32, 1.22, 1.22, 1.20, 1.19, 1.20, 1.20, 1.16, 2.20, 1.95, 1.90, 1.75, 1.64, 1.54, 1.47, 1.46, 1.42, 1.39,
        1.45, 1.44, 1.42, 1.39, 1.39, 1.38, 1.39, 1.40};

    /**
     * Per the class comment, the parent and the bond list are kept by the owning graph; this class
     * only reads them and clears them on copy.
     */
    MoleculeGraph parent;
    List<MolBond> bonds = new ArrayList<>();

    private int atno;
    private double x;
    private double y;
    private double z;
    private int charge;
    private int massno;
    private AtomProperty.Radical radical = AtomProperty.Radical.NO_RADICAL;
    /**
     * -1 means calculated; 0 or more is a fixed count.
     */
    private int forcedImplicitH = -1;
    private boolean valenceError;
    private int atomMap;
    private int setSeq;
    private int flags;
    private String aliasstr;
    private boolean selected;
    private String queryLabel = "";
    private String extraLabel;
    /**
     * 1 means not a link node; see isLinkNode.
     */
    private int maxRepetitions = 1;
    private int stereoGroupType;
    private int stereoGroupNumber;
    private int rgroupAttachmentPointOrder;
    /**
     * -1 means not set, for both fields.
     */
    private int electronProp = -1;
    private int valenceProp = -1;
    private boolean qProp;
    private double chargeAngle;
    private boolean chargeAngleSet;
    private double[] corners;
    private transient HashMap<String, Object> temporaryObjects;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(int atno, double x, double y, double z) {
        this(atno);
        setXYZ(x, y, z);
    }

    // ---- element table ----

    /** The element symbol of an atomic number ("*", "R", "A"... for pseudo atoms). */
    public static String symbolOf(int atno) {
        // Numbers 1 to 118 are elements. Anything else not in PSEUDO_SYMBOLS (0, negatives, 119 to
        // 127) gives "".
        if (atno >= 1 && atno <= SYMBOLS.length) {
            return SYMBOLS[atno - 1];
        }
        String s = PSEUDO_SYMBOLS.get(atno);
        return s == null ? "" : s;
    }

    /** The atomic number of an element symbol (case sensitive), pseudo symbols included; 0 if unknown. */
    public static int numOf(String symbol) {
        for (int i = 0; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equals(symbol)) {
                return i + 1;
            }
        }
        // D and T both give 1, so the isotope is not part of the result.
        switch (symbol) {
            case "D":
            case "T":
                return 1;
            case "*":
                return PSEUDO;
            case "R":
                return RGROUP;
            case "A":
                return ANY;
            case "Q":
                return HETERO;
            case "LP":
                return LP;
            default:
                return 0;
        }
    }

    /** Covalent radius in Angstroms of an element for a bond of the given order (shorter for multiple bonds). */
    public static double covalentRadiusOf(int atno, int bondOrder) {
        // Atomic numbers past 54 and pseudo atoms use 1.5. For carbon (0.76): double 0.76 * 0.87 =
        // 0.661, triple 0.76 * 0.78 = 0.593. Any other order uses the single bond radius.
        double r = atno >= 1 && atno <= COVALENT_RADII.length ? COVALENT_RADII[atno - 1] : 1.5;
        return bondOrder == 2 ? r * 0.87 : bondOrder == 3 ? r * 0.78 : r;
    }

    /** Valence electrons of the elements that get implicit hydrogens, -1 for the others. */
    static int valenceElectrons(int atno) {
        // -1 makes allowedValences return null, so the atom gets no implicit hydrogens.
        switch (atno) {
            case 1:
                return 1;
            case 5:
                return 3;
            case 6: case 14: case 32:
                return 4;
            case 7: case 15: case 33: case 51:
                return 5;
            case 8: case 16: case 34: case 52:
                return 6;
            case 9: case 17: case 35: case 53:
                return 7;
            default:
                return -1;
        }
    }

    // ---- graph ----

    public MoleculeGraph getParent() {
        return parent;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /** The i-th neighbour (the other end of the i-th bond). */
    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    public MolAtom[] getLigands() {
        MolAtom[] l = new MolAtom[bonds.size()];
        for (int i = 0; i < l.length; i++) {
            l[i] = getLigand(i);
        }
        return l;
    }

    public List<MolAtom> ligands() {
        // An immutable snapshot; later bond changes do not show in it.
        return List.of(getLigands());
    }

    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            // Neighbours are compared by identity. Null means the atom is not a neighbour.
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    // ---- element ----

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    public String getSymbol() {
        return symbolOf(atno);
    }

    /** The label shown for the atom: its alias if set, else its symbol. */
    public String getAtomSymbol(int dispopts, int direction, CTransform3D transform, DPoint3 location) {
        // An empty alias counts as unset.
        return aliasstr != null && !aliasstr.isEmpty() ? aliasstr : getSymbol();
    }

    // ---- coordinates ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A new point holding the coordinates. */
    public DPoint3 getLocation() {
        return new DPoint3(x, y, z);
    }

    /** Fills the given point with the coordinates. */
    public void getLocation(DPoint3 p) {
        p.x = x;
        p.y = y;
        p.z = z;
    }

    public void setLocation(DPoint3 p) {
        setXYZ(p.x, p.y, p.z);
    }

    public void transform(CTransform3D t) {
        DPoint3 p = getLocation();
        t.transform(p);
        setLocation(p);
    }

    /** Screen rectangle of the painted label: x1, y1, x2, y2. */
    public void setCorners(double x1, double y1, double x2, double y2) {
        corners = new double[] {x1, y1, x2, y2};
    }

    public double[] getCorners() {
        // A copy; null until setCorners is called. cloneAtom drops it.
        return corners == null ? null : corners.clone();
    }

    /** Fills w (x, y, z) with the sum of the unit vectors to the neighbours as transformed by t. */
    public void bondweights(double[] w, CTransform3D t) {
        // w needs at least three slots; it is cleared first. A neighbour at the same position is
        // skipped to avoid dividing by zero. For example, neighbours at (1,0,0) and (0,2,0) from
        // the origin give w = (1,1,0). Only copies of the positions are transformed.
        java.util.Arrays.fill(w, 0);
        DPoint3 p = getLocation();
        if (t != null) {
            t.transform(p);
        }
        for (MolAtom l : getLigands()) {
            DPoint3 q = l.getLocation();
            if (t != null) {
                t.transform(q);
            }
            q.subtract(p);
            double len = q.length();
            if (len > 0) {
                w[0] += q.x / len;
                w[1] += q.y / len;
                w[2] += q.z / len;
            }
        }
    }

    // ---- charge, isotope, radical ----

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public boolean hasCharge() {
        return charge != 0;
    }

    public double getChargeAngle() {
        return chargeAngle;
    }

    public void setChargeAngle(double angle) {
        chargeAngle = angle;
        // This stays true from then on; nothing in this class clears it.
        chargeAngleSet = true;
    }

    public boolean isChargeAngleSet() {
        return chargeAngleSet;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public AtomProperty.Radical getRadicalValue() {
        return radical;
    }

    public void setRadicalValue(AtomProperty.Radical radical) {
        this.radical = radical;
    }

    /** Number of unpaired electrons. */
    public int getRadicalCount() {
        return radical.getUnpairedElectronCount();
    }

    // ---- hydrogens and valence ----

    /**
     * Sets a fixed implicit hydrogen count (e.g. "[nH]" read from a file) that the valence calculation keeps;
     * -1 returns to the calculated count.
     */
    public void setImplicitHcount(int count) {
        forcedImplicitH = count;
    }

    /** Whether the implicit hydrogen count was set rather than calculated. */
    public boolean isImplicitHcountSet() {
        return forcedImplicitH >= 0;
    }

    /** Implicit hydrogens calculated from the standard valences of the element, charge and radical. */
    public int getImplicitHcount() {
        // A fixed count wins even when it breaks the valence.
        if (forcedImplicitH >= 0) {
            return forcedImplicitH;
        }
        int[] allowed = allowedValences();
        if (allowed == null) {
            return 0;
        }
        // The result uses the lowest allowed valence that fits. For example, neutral S allows
        // {2,4,6}; with three single bonds used = 3, so it gets 4 - 3 = 1 hydrogen.
        int used = getBondOrderSum() + radical.getValenceReduction();
        for (int v : allowed) {
            if (v >= used) {
                return v - used;
            }
        }
        // More bonds than the highest valence gives 0, never a negative count.
        return 0;
    }

    public int getNonQueryImplicitHcount() {
        return getImplicitHcount();
    }

    /** Number of hydrogen atom neighbours. */
    public int getExplicitHcount() {
        int n = 0;
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this).getAtno() == 1) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sum of bond orders as the valence sees it: aromatic bonds count 1 each plus 1 for the atom's share of
     * the pi system when its valence leaves room for it (not for neutral O, S, Se, Te nor for N bearing H or a
     * third bond, which give a lone pair), coordinate bonds 0, query bonds 1.
     */
    public int getBondOrderSum() {
        // Benzene carbon: 2 sigma + 1 pi = 3, allowed {4}, so 1 H. Pyridine N: 2 + 1 = 3, allowed
        // {3}, so 0 H. An N fixed at one H: 2 + 1 + 1 > 3, so no pi and the fixed H stays.
        return getSigmaBondOrderSum() + (hasAromaticPi() ? 1 : 0);
    }

    /** Bond orders with aromatic bonds counted 1. */
    private int getSigmaBondOrderSum() {
        int sum = 0;
        for (MolBond b : bonds) {
            int t = b.getType();
            // The type code of a double or triple bond is added as its order. Every other
            // non-coordinate type counts 1.
            sum += t == MolBond.DOUBLE || t == MolBond.TRIPLE ? t : t == MolBond.COORDINATE ? 0 : 1;
        }
        return sum;
    }

    /** Whether the atom takes part in the pi system of its aromatic bonds with a double bond. */
    boolean hasAromaticPi() {
        boolean aromatic = false;
        for (MolBond b : bonds) {
            aromatic |= b.getType() == MolBond.AROMATIC;
        }
        // 6 electrons after the charge (neutral O, S, Se, Te, or N with -1) means a lone pair, not
        // a pi bond. A fixed H count of -1 counts as 0. Elements without a valence (max -1) never
        // qualify.
        return aromatic && valenceElectrons(atno) - charge != 6
                && getSigmaBondOrderSum() + Math.max(0, forcedImplicitH) + 1 <= getMaxValence();
    }

    /** The highest standard valence, -1 for elements without one. */
    int getMaxValence() {
        int[] allowed = allowedValences();
        return allowed == null ? -1 : allowed[allowed.length - 1];
    }

    /**
     * Standard valences of the atom (ascending) for its element and charge, or null when the element gets no
     * implicit hydrogens (metals, noble gases, pseudo atoms).
     */
    private int[] allowedValences() {
        if (atno == 1) {
            // Neutral H has valence 1; charged H, as H+ or H-, has valence 0.
            return new int[] {charge == 0 ? 1 : 0};
        }
        int e = valenceElectrons(atno);
        if (e < 0) {
            return null;
        }
        // A positive charge removes electrons: N+ has 4, so valence 4. A negative charge adds
        // them: O- has 7, so valence 1.
        e -= charge;
        // Outside 0 to 8 there is no standard valence, so no implicit hydrogens.
        if (e < 0 || e > 8) {
            return null;
        }
        // 4 or fewer electrons: the valence equals the count, e.g. B 3, C 4.
        if (e <= 4) {
            return new int[] {e};
        }
        int base = 8 - e;
        // Elements up to Ne keep the octet valence only. Heavier ones also get expanded valences
        // in steps of 2: P gives {3,5}, Cl gives {1,3,5,7}.
        if (atno <= 10) {
            return new int[] {base};
        }
        int[] v = new int[(e - base) / 2 + 1];
        for (int i = 0; i < v.length; i++) {
            v[i] = base + 2 * i;
        }
        return v;
    }

    /** Recomputes the valence error flag (false while the parent's valence check is disabled). */
    public void valenceCheck() {
        int[] allowed = allowedValences();
        // An atom without a parent is always checked.
        boolean enabled = parent == null || parent.isValenceCheckEnabled();
        // Only a fixed H count (above 0) is added; calculated hydrogens never cause an error. The
        // limit is the highest allowed valence.
        valenceError = enabled && allowed != null
                && getBondOrderSum() + radical.getValenceReduction()
                        + (forcedImplicitH > 0 ? forcedImplicitH : 0) > allowed[allowed.length - 1];
    }

    /** Whether the last valence check found more bonds than the element allows. */
    public boolean hasValenceError() {
        return valenceError;
    }

    public int getValenceProp() {
        return valenceProp;
    }

    public void setValenceProp(int valence) {
        valenceProp = valence;
    }

    /** Lone pair count set for display, -1 if not set. */
    public int getElectronProp() {
        return electronProp;
    }

    public void setElectronProp(int lonePairs) {
        electronProp = lonePairs;
    }

    // ---- labels, maps, flags ----

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int map) {
        atomMap = map;
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int seq) {
        setSeq = seq;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFlags(int value, int mask) {
        // Bits outside mask are kept, e.g. setFlags(PARITY_UNSPEC, PARITY_MASK) replaces only the
        // low three bits.
        flags = (flags & ~mask) | (value & mask);
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String alias) {
        aliasstr = alias;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getQueryLabel() {
        return queryLabel;
    }

    public void setQueryLabel(String label) {
        // Null is stored as "", so getQueryLabel never returns null.
        queryLabel = label == null ? "" : label;
    }

    public boolean isQProp() {
        return qProp;
    }

    public void setQProp(boolean qProp) {
        this.qProp = qProp;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public void setExtraLabel(String label) {
        extraLabel = label;
    }

    /** Highest repetition count of a link node; a link node repeats more than once. */
    public void setMaxRepetitions(int max) {
        maxRepetitions = max;
    }

    public int getMaxRepetitions() {
        return maxRepetitions;
    }

    public boolean isLinkNode() {
        // The default 1 and anything lower mean a plain atom.
        return maxRepetitions > 1;
    }

    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public void setStereoGroupType(int type) {
        stereoGroupType = type;
    }

    public int getStereoGroupNumber() {
        return stereoGroupNumber;
    }

    public void setStereoGroupNumber(int number) {
        stereoGroupNumber = number;
    }

    public int getRgroupAttachmentPointOrder() {
        return rgroupAttachmentPointOrder;
    }

    public void setRgroupAttachmentPointOrder(int order) {
        rgroupAttachmentPointOrder = order;
    }

    /** Stores a transient object (painting caches); null removes it. */
    public void storeTemporaryObject(String key, Object value) {
        if (temporaryObjects == null) {
            temporaryObjects = new HashMap<>();
        }
        if (value == null) {
            temporaryObjects.remove(key);
        } else {
            temporaryObjects.put(key, value);
        }
    }

    public Object getTemporaryObject(String key) {
        return temporaryObjects == null ? null : temporaryObjects.get(key);
    }

    // ---- copying ----

    /** A copy of the atom without bonds and parent. */
    public MolAtom cloneAtom() {
        try {
            // super.clone is shallow. The parent and the bond list are reset so the copy does not
            // belong to the original's graph, and painting state is dropped because it describes
            // the original's label.
            MolAtom a = (MolAtom) super.clone();
            a.parent = null;
            a.bonds = new ArrayList<>();
            a.copyProperties(this);
            a.temporaryObjects = null;
            a.corners = null;
            return a;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public MolAtom clone() {
        return cloneAtom();
    }

    @Override
    public String toString() {
        // The symbol followed by the 1-based index in the parent, e.g. "C3".
        return getSymbol() + (parent != null ? String.valueOf(parent.indexOf(this) + 1) : "");
    }
}
