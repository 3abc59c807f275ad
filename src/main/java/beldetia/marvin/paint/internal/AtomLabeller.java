/*
 * Builds the text painted for each atom as TeX-like markup strings: the main symbol, extra
 * annotation labels, label alignment and chirality tags. Visibility is a bit set of
 * SYMBOL_VISIBLE, LABEL_VISIBLE and H_VISIBLE, worked out from the atom, its bonds and the display
 * options in the shared MolPainterCommon. createTheActuallyPaintedLabel checks those bits before
 * it builds a symbol. Symbols come from a fallback chain: a stored formatted label property, then
 * an S-group side name, then a generated symbol with document font formatting. Extra labels come
 * from an ordered labeller list that reset rebuilds, after which setMol must be called again.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.common.util.tex.shorttex.ShortTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXTokenExchanger;
import beldetia.marvin.modules.AtomGrinvLabeller;
import beldetia.marvin.modules.AtomIndexLabeller;
import beldetia.marvin.paint.NonVisiblePropertyKey;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.state.ChargeStateChecker;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.struc.AtomProperty;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MFont;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.util.atomutil.AtomLabelDirection;
import beldetia.struc.util.atomutil.AtomSymbol;

import java.util.LinkedList;
import java.util.List;

/**
 * Responsible for atom specific labels.
 * Based on the painter settings, it creates and holds the {@link AtomLabelProp}s
 * used to build the extra labels of atoms.
 */
public class AtomLabeller {
    
    /**
     * Shared painter settings; most methods read display options from it on each call, while reset
     * reads them once to decide which labellers exist.
     */
    private final MolPainterCommon painterCommon;

    /**
     * Bit flags combined by getLabelVisibility; a result of 5, for example, means the symbol and
     * its hydrogens are shown but no extra label.
     */
    public static final int SYMBOL_VISIBLE = 1;
    public static final int LABEL_VISIBLE = 2;
    public static final int H_VISIBLE = 4;

    /**
     * Ordered labellers whose output getExtraLabels joins; reset replaces the whole list, and the
     * synchronized methods guard it with this object's lock.
     */
    private List<AtomLabelProp> atomLabellers;

    public AtomLabeller(MolPainterCommon painterCommon) {
        this.painterCommon = painterCommon;
        reset();
    }

    /**
     * Returns an empty string when the symbol bit is off. Atoms with atomic number 209 or 210 show
     * their atom map instead: map 0 gives "Unmap", map 7 gives "Map:" followed by the escaped
     * digits. Other atoms get a symbol, swapped for its one-letter peptide form where that
     * applies.
     */
    public String createTheActuallyPaintedLabel(MolAtom atom, CTransform3D transformations) {
        StringBuilder label = new StringBuilder();
        if (isVisible(atom)) {
            int atomMap = atom.getAtomMap();
            int atno = atom.getAtno();
            if (isIncrementalAtomMap(atno)) {
                label.append(atomMap == 0 ? "Unmap" : "Map:" + AbstractTeXDocument.escape(Integer.toString(atomMap)));
            } else {
                boolean hydrogenVisible = isHydrogenVisible(atom);
                String symbol = getAtomSymbol(atom, hydrogenVisible, transformations);
                symbol = fixPeptideSymbol(symbol, atom, painterCommon);
                // Only atoms with query properties or a valence property have their symbol passed
                // through AbstractTeXDocument.escape; other symbols are appended as markup
                // unchanged.
                if (isQueryOrValenceProperty(atom))
                    label.append(AbstractTeXDocument.escape(symbol));
                else
                    label.append(symbol);
                // hydrogens are not labelled in ball & stick and spacefill modes unless selected
                if (renderingStyleIsBallAndStickOrSpacefill() && symbol.equals("H") && !atom.isSelected())
                    label.setLength(0);
            }
        }
        return label.toString();
    }

    private boolean isQueryOrValenceProperty(MolAtom atom) {
        return atom.isQProp() || atom.getValenceProp() != -1;
    }

    private boolean renderingStyleIsBallAndStickOrSpacefill() {
        RenderingStyle rStyle = RenderingStyle.get(painterCommon.getDispopts());
        return RenderingStyle.BALLSTICK.equals(rStyle) || RenderingStyle.SPACEFILL.equals(rStyle);
    }

    private boolean isIncrementalAtomMap(int atno) {
        return atno == 209 || atno == 210;
    }

    private boolean isVisible(MolAtom atom) {
        return (getLabelVisibility(atom) & SYMBOL_VISIBLE) != 0;
    }

    private boolean isHydrogenVisible(MolAtom a) {
        return (getLabelVisibility(a) & H_VISIBLE) != 0;
    }

    /**
     * A stored label alignment property takes precedence and is converted by LabelPosition.valueOf
     * from its string form. Otherwise the computed direction picks the side: 0 or 2 give RIGHT, 1
     * or 3 give LEFT. S-group atoms with two or more bonds, and any other direction value, get
     * CENTER.
     */
    public LabelPosition getLabelPosition(MolAtom a, CTransform3D transformations) {
        Object alignment = a.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_LABEL_ALIGNMENT.toString());
        if (alignment != null)
            return LabelPosition.valueOf(alignment.toString());
        if (!sgroupAtomWithMoreThanOneBond(a)) {
            int direction = AtomLabelDirection.calculate(a, transformations, a.getNonQueryImplicitHcount());
            if (direction == 2 || direction == 0)
                return LabelPosition.RIGHT;
            if (direction == 3 || direction == 1)
                return LabelPosition.LEFT;
        }
        return LabelPosition.CENTER;
    }

    private boolean sgroupAtomWithMoreThanOneBond(MolAtom a) {
        return a.getBondCount() > 1 && a instanceof SgroupAtom;
    }

    /**
     * Labeller order here is the order of the pieces in getExtraLabels. The atom map, index and
     * AtomGrinvLabeller entries depend on their options, the last one on bit 0x200 of the display
     * options. The extra label, stereo group, query and link node labellers are always added.
     */
    public synchronized void reset() {
        int dispopts = painterCommon.getDispopts();
        atomLabellers = new LinkedList<AtomLabelProp>();

        if (painterCommon.isAtomMappingVisible())
            atomLabellers.add(new AtomMapLabeller());
        if (painterCommon.getAtomNumberingType() > 0) {
            AtomIndexLabeller indexLabeller = new AtomIndexLabeller();
            if (painterCommon.isZeroBasedAtomIndexingEnabled()) {
                indexLabeller.setIndexOffset(0);
            }
            indexLabeller.setNumberingType(painterCommon.getAtomNumberingType());
            this.atomLabellers.add(indexLabeller);
        }
        if ((dispopts & 0x200) != 0)
            atomLabellers.add(new AtomGrinvLabeller());
        atomLabellers.add(new AtomExtraLabelLabeller());
        atomLabellers.add(new AtomStereoGroupLabeller());

        AtomQueryLabeller queryLabeller = new AtomQueryLabeller();
        queryLabeller.setCommon(painterCommon);
        atomLabellers.add(queryLabeller);
        atomLabellers.add(new AtomLinkNodeLabeller());
        if (painterCommon.isAtomPropertiesVisible())
            atomLabellers.add(new AtomPropertyLabeller());
    }

    /**
     * Must follow every reset, since reset creates new labellers that have not yet been given a
     * molecule.
     */
    public synchronized void setMol(MoleculeGraph mol) {
        for (AtomLabelProp al : atomLabellers)
            al.setMol(mol);
    }


    /**
     * Concatenates, in list order, the output of each labeller whose isVisible accepts the atom. A
     * single trailing ',' or ';' is dropped and the rest is wrapped as \{...}, so a buffer of
     * "12;" becomes \{12}. No output gives an empty string.
     */
    public synchronized String getExtraLabels(MolAtom atom, int atomIndex) {
        StringBuilder labBuf = new StringBuilder();
        for (AtomLabelProp al : atomLabellers)
            if (al.isVisible(atom))
                al.appendLabel(labBuf, atom, atomIndex);
        
        // drop a trailing separator
        int length = labBuf.length();
        if (length > 0 && (labBuf.charAt(length - 1) == ',' || labBuf.charAt(length - 1) == ';'))
            labBuf.deleteCharAt(length - 1);

        return labBuf.length() > 0 ? "\\{" + labBuf.toString() + "}" : "";
    }


    private static boolean isAminoAcidSgroup(SgroupAtom a) {
        return a.getSgroup() instanceof AminoAcidSgroup;
    }


    /**
     * @see #LABEL_VISIBLE
     * @see #SYMBOL_VISIBLE
     * @see #H_VISIBLE
     */
    public int getLabelVisibility(MolAtom a) {
        MoleculeGraph mol = getParentMolecule(a);
        int ret = getLabelVisibility(a, a.getBondCount(), mol.getDim());
        RenderingStyle rStyle = RenderingStyle.get(painterCommon.getDispopts());
        // In 2D wireframe drawings, an atom whose symbol is hidden and which has exactly two bonds
        // of the same type is checked for a straight-through geometry.
        if (rStyle.equals(RenderingStyle.WIREFRAME) && (ret & SYMBOL_VISIBLE) == 0 && a.getBondCount() == 2
                && a.getBond(0).getType() == a.getBond(1).getType() && mol.getDim() == 2) {
            MolBond b1 = a.getBond(0);
            MolBond b2 = a.getBond(1);
            MolAtom a1 = b1.getOtherAtom(a);
            MolAtom a2 = b2.getOtherAtom(a);
            int index1 = mol.indexOf(a1);
            int index2 = mol.indexOf(a2);
            DPoint3 p = new DPoint3(a.getLocation());
            if (index1 >= 0 && index2 >= 0) {
                DPoint3 p1 = new DPoint3(a1.getLocation());
                DPoint3 p2 = new DPoint3(a2.getLocation());
                double dx1 = p1.x - p.x;
                double dy1 = p1.y - p.y;
                double dx2 = p2.x - p.x;
                double dy2 = p2.y - p.y;
                // c is the dot product of the two bond vectors; it is negative only when the angle
                // between them exceeds 90 degrees.
                double c = dx1 * dx2 + dy1 * dy2;

                if (c < 0) {
                    // This turns c into the squared cosine of the angle, positive here. Example:
                    // atom at (0,0), neighbours at (-1,0) and (1,0.1): c = -1, then c = 1 / 1.01 ≈
                    // 0.990, above 0.98, so the symbol is shown.
                    c *= c / (dx1 * dx1 + dy1 * dy1) / (dx2 * dx2 + dy2 * dy2);
                    if (c > 0.98) { // the two bonds are nearly collinear
                        ret |= SYMBOL_VISIBLE;
                        // Hydrogens are shown with the revealed symbol only when the atom has some
                        // and either of the two lowest display option bits is set.
                        int h = a.getImplicitHcount() + a.getExplicitHcount();
                        int dispopts = painterCommon.getDispopts();
                        if (h != 0 && (dispopts & 3) != 0)
                            ret |= H_VISIBLE;
                    }
                }
            }
        }
        // For bonded carbons the carbon settings override everything above, and a bonded R-group
        // attachment point never shows its symbol; unbonded atoms keep the computed bits.
        if (a.getAtno() == 6 && a.getBondCount() != 0) {
            if (painterCommon.isCarbonNotVisible())
                ret &= ~SYMBOL_VISIBLE;
            else if (painterCommon.isCarbonVisible())
                ret |= SYMBOL_VISIBLE;
        } else if (a.getAtno() == MolAtom.RGROUP_ATTACHMENT && a.getBondCount() > 0)
            ret &= ~SYMBOL_VISIBLE;
        return ret;
    }

    /**
     * The symbol bit is set when the dimension allows it and any listed condition holds, or for
     * any radical regardless of dimension, because isRadical sits outside the dimension test.
     */
    private int getLabelVisibility(MolAtom a, int numOfBonds, int dimension) {
        int ret = 0;
        if (isWireFrameOrSticksMode() && hasAnyHAndVisible(a))
            ret |= H_VISIBLE;

        if (isDimensionAllowsVisibility(dimension)
                && (hasAtomicNumberAndNotCarbon(a) 
                || hasNoBonds(numOfBonds) 
                || hasChargeAndVisible(a) 
                || hasImplicitHAndVisible(a) && isCarbonVisible() 
                || hasValenceErrorAndVisible(a) 
                || a.getAliasstr() != null 
                || hasMassNumber(a)
                )
                || isRadical(a)
            ) {
            ret |= SYMBOL_VISIBLE;
        }

        if (isLabelVisible(a))
            ret |= LABEL_VISIBLE;
        return ret;
    }

    private boolean isWireFrameOrSticksMode() {
        RenderingStyle rStyle = RenderingStyle.get(painterCommon.getDispopts());
        return rStyle.lessOrEquals(RenderingStyle.STICKS);
    }

    private boolean hasAnyHAndVisible(MolAtom a) {
        int hCount = a.getImplicitHcount() + a.getExplicitHcount();
        return hCount != 0 
            && isHvisible(a);
    }

    private boolean isDimensionAllowsVisibility(int dimension) {
        return dimension != 3
            || painterCommon.isAtomSymbolsVisible3D();
    }

    private boolean hasAtomicNumberAndNotCarbon(MolAtom a) {
        int atomicNumber = a.getAtno();
        return atomicNumber != 6 
            && atomicNumber != 0;
    }

    private boolean hasNoBonds(int numOfBonds) {
        return numOfBonds == 0;
    }

    private boolean hasChargeAndVisible(MolAtom a) {
        return a.hasCharge()
            && ChargeStateChecker.isChargeVisible(a);
    }

    private boolean hasImplicitHAndVisible(MolAtom a) {
        return a.getImplicitHcount() != 0
            && isHvisible(a);
    }

    /**
     * Broader than painterCommon.isCarbonVisible: conditionally visible carbon also counts here.
     */
    private boolean isCarbonVisible() {
        return painterCommon.isCarbonVisible()
            || painterCommon.isCarbonConditionallyVisible();
    }

    /**
     * Reads as (valence errors visible and errors visible) or valence errors visible in view,
     * because && binds tighter than ||.
     */
    private boolean hasValenceErrorAndVisible(MolAtom a) {
        return a.hasValenceError()
            && (painterCommon.isValenceErrorVisible() 
            && painterCommon.isErrorVisible() 
            || painterCommon.isValenceErrorVisibleInView());
    }

    private boolean hasMassNumber(MolAtom a) {
        return a.getMassno() != 0;
    }

    private boolean isRadical(MolAtom a) {
        return !AtomProperty.Radical.NO_RADICAL.equals(a.getRadicalValue());
    }

    private synchronized boolean isLabelVisible(MolAtom a) {
        for (AtomLabelProp al : atomLabellers)
            if (al.isVisible(a))
                return true;
        return !a.getQueryLabel().equals("") 
            || a.getExtraLabel() != null 
            || a.getMaxRepetitions() != 1;
    }

    /**
     * h is the two lowest display option bits. With 3, hydrogens always show; with 1 or 2 they
     * show on non-carbon, charged or radical atoms; with 2 they also show when bond count minus
     * explicit hydrogens is at most 1. Example: a neutral carbon with three bonds, two to explicit
     * H, gives n = 1: visible for 2, not for 1.
     */
    private boolean isHvisible(MolAtom a) {
        int atno = a.getAtno();
        int n = a.getBondCount() - a.getExplicitHcount();
        int h = painterCommon.getDispopts() & 3;
        return h == 3
            || h >= 1 && (atno != 6 || a.hasCharge()
                || !AtomProperty.Radical.NO_RADICAL.equals(a.getRadicalValue())
                ) || h == 2 && n <= 1;
    }

    /**
     * opts gets bit 2 for visible hydrogens and always bit 8, and travels down the fallback chain
     * to AtomSymbol.generate. The chosen text is token-converted, then adjusted by atomic number,
     * and tabs are stripped last.
     */
    public static String getAtomSymbol(MolAtom a, boolean hydrogenVisible, CTransform3D pretrf) {
        int opts = 0;
        if (hydrogenVisible)
            opts |= 2;

        opts |= 8;
        String s = findBestPaintableAtomSymbol(a, pretrf, opts);
        // S-group atoms are left out here; the SGROUP branch below applies the same token
        // replacement to them.
        s = convertToSimpleTextIfNotSgroup(a, s);
        if (a.getAtno() == MolAtom.PSEUDO) 
            s = s.replaceAll("\\*", "\u2217");
        

        int atno = a.getAtno();
        if (atno == 136) 
            s = "\\italic{" + s + "}";
         else if (atno == MolAtom.SGROUP)
            s = ShortTeXDocument.replaceTokens( new SimpleTeXTokenExchanger(), s);
         else if (atno == 137 && a.getBondCount() == 0 && !a.hasCharge())
            s = s.concat("\u2217");
         else if (atno == MolAtom.RGROUP_ATTACHMENT && a.getBondCount() > 0)
            s = "";
        
        s = s.replaceAll("\t", "");
        return s;
    }

    /**
     * Only atoms of amino acid S-groups change, and only with one-letter peptide display on; the
     * one-letter form is wrapped in bold and italic markup.
     */
    static String fixPeptideSymbol(String atomSymbol, MolAtom a, MolPainterCommon mpc) {
        if ((a instanceof SgroupAtom) && isAminoAcidSgroup((SgroupAtom) a) && mpc.isOneLetterPeptideDisplay()) {
            return "\\bold{\\italic{" + mpc.getOneLetterFormatOfPeptide(atomSymbol) + "}}";
        }
        return atomSymbol;
    }

    protected static String convertToSimpleTextIfNotSgroup(MolAtom a, String s) {
        String text = s;
        if (a.getAtno() != MolAtom.SGROUP) 
            text = ShortTeXDocument.replaceTokens( new SimpleTeXTokenExchanger(), text );
        return text;
    }

    /**
     * Each later step runs only when the earlier one returned null.
     */
    protected static String findBestPaintableAtomSymbol(MolAtom a, CTransform3D pretrf, int opts) {
        String s = getFormattedLabel(a, pretrf);
        if (s == null) {
            s = getSgroupAtomLabel(a, pretrf);
        }
        if (s == null) {
            s = generateNormalLabel(a, pretrf, opts);
        }
        return s;
    }

    /**
     * Directions 0 and 2 take the right-side name, 1 and 3 the left-side name; other directions
     * and non-S-group atoms return null.
     */
    private static String getSgroupAtomLabel(MolAtom a, CTransform3D pretrf) {
        String s = null;
        if (a instanceof SgroupAtom) {
            int labelDirection = AtomLabelDirection.calculate(a, pretrf, 0);
            switch (labelDirection) {
                case 0:
                case 2:
                    s = ((SgroupAtom) a).getRightName();
                    break;
                case 1:
                case 3:
                    s = ((SgroupAtom) a).getLeftName();
                    break;
            }
        }
        return s;
    }

    private static String generateNormalLabel(MolAtom atom, CTransform3D pretrf, int opts) {
        String s = AtomSymbol.generate(atom, opts, atom.getFlags(), pretrf);
        s = appendAtomSetFormatting(atom, s);
        return s;
    }

    /**
     * Formatting comes from the font of the atom's set in its document; an atom without a document
     * keeps the plain symbol.
     */
    private static String appendAtomSetFormatting(MolAtom atom, String symbol) {
        String s = symbol;
        MDocument doc = MDocumentUtil.getDocumentOfAtom(atom);
        if (doc != null) {
            MFont font = doc.getAtomSetFont(atom.getSetSeq());
            s = appendFormattingFromFont(s, font);
        }
        return s;
    }

    /**
     * Italic wraps first and bold outside it, so a bold italic C becomes \b{\i{C}}.
     */
    private static String appendFormattingFromFont(String symbol, MFont font) {
        String s = symbol;
        if (font != null) {
            if (font.isItalic()) {
                s = "\\i{" + s + "}";
            }
            if (font.isBold()) {
                s = "\\b{" + s + "}";
            }
        }
        return s; 
    }

    /**
     * When those properties exist, the general formatted label is replaced by the right-side label
     * for direction 0 and the left-side label for direction 1. Directions 2 and 3 keep the general
     * one, and null means none was stored.
     */
    private static String getFormattedLabel(MolAtom a, CTransform3D pretrf) {
        String s = (String) a.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString());
        if (
            AtomLabelDirection.calculate(a, pretrf, 0) == 0
            && a.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_RIGHT_LABEL.toString()) != null) {
            s = (String) a.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_RIGHT_LABEL.toString());
        }
        if ( 
            AtomLabelDirection.calculate(a, pretrf, 0) == 1
            && a.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LEFT_LABEL.toString()) != null) {
            s = (String) a.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LEFT_LABEL.toString());
        }
        return s;
    }

    /**
     * Wraps a non-empty chirality string as italic in parentheses, for example \italic{(R)}; an
     * empty string stays empty.
     */
    static String appendFormattedChiralityLabelBasedOnOption(MolAtom a, int chiralitySupport) {
        String s = generateChiralityStringBasedOnOption(a, chiralitySupport);
        if (s.isEmpty()) 
            return "";
        return "\\italic{(" + s + ")}";
    }

    /**
     * Returns the chirality label (R, S, R/S, ?) based on the chirality type of the MolAtom.
     * @param a Atom for the chirality lable.
     * @param chiralitySupport the chirality display option
     * @return The chirality string based on the chirality support type.
     */
    static String generateChiralityStringBasedOnOption(MolAtom a, int chiralitySupport) {
        MoleculeGraph mg = getParentMolecule(a);
        String s = "";
        if (showStereo(a, chiralitySupport)) {
            int indexOf = mg.indexOf(a);
            if (indexOf < 0) { // atom not found in its parent: no label
                return s;
            }
            // Flags are tested in a fixed order and the first match wins; a set 4 bit adds ? after
            // the first letter. rs = 12 gives "R?", rs = 24 gives "R/S" and rs = 28 gives "R?/S".
            // Bits 1 and 2 together give "?" alone only when chiralitySupport is 3.
            int rs = mg.getChirality(indexOf);
            String unspec = ((rs & 4) == 4) ? "?" : "";
            if ((rs & 24) == 24) {
                s = "R" + unspec + "/S";
            } else if ((rs & 8) == 8) {
                s = "R" + unspec;
            } else if ((rs & 16) == 16) {
                s = "S" + unspec;
            } else if ((rs & 32) == 32) {
                s = "r" + unspec;
            } else if ((rs & 64) == 64) {
                s = "s" + unspec;
            } else if ((rs & 256) == 256) {
                s = "M" + unspec;
            } else if ((rs & 128) == 128) {
                s = "P" + unspec;
            } else if ((rs & 24) == 24) {
                s = "R" + unspec + "\\S";
            } else if ((rs & 3) == 3 && (chiralitySupport == 3)) {
                s = "?";
            } else {
                s = "";
            }
        }
        return s;
    }

    /**
     * Prefers the atom's own parent; an S-group atom without one falls back to its S-group's
     * parent molecule, and other atoms return null.
     */
    private static MoleculeGraph getParentMolecule(MolAtom a) {
        MoleculeGraph mg = a.getParent();
        if (mg == null && a instanceof SgroupAtom) {
            mg = ((SgroupAtom) a).getSgroup().getParentMolecule();
        }
        return mg;
    }

    /**
     * S-group atoms never get a chirality label. Others need a stereo level below
     * chiralitySupport: with support 1 only level 0 atoms qualify, with 2 or more all do.
     */
    private static boolean showStereo(MolAtom a, int chiralitySupport) {
        return !(a instanceof SgroupAtom) && getAtomStereoLevel(a) < chiralitySupport;
    }

    /**
     * Level 1 means the molecule is not marked absolute and the atom's stereo group type is not 1;
     * every other atom is level 0.
     */
    private static int getAtomStereoLevel(MolAtom a) {
        MoleculeGraph mg = getParentMolecule(a);
        if ((!mg.isAbsStereo()) && (a.getStereoGroupType() != 1)) {
            return 1;
        } else {
            return 0;
        }
    }

}
