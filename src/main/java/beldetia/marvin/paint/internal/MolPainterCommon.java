/*
 * Holds the drawing settings painters read, plus a few calculations over them: label font size
 * from atom size and scale, line thickness from the rendering style, element colours, bond-set
 * colours, and back-to-front ordering of atoms and bonds by screen depth. The copy constructor
 * copies each setting field but passes on the same colour-collection map. Painters built from
 * copies therefore share one ColorCollection per background colour, and for that reason each read
 * or change of the map holds its lock. Sizes are in model units and become pixels only when
 * multiplied by a scale the caller passes in.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The display settings painters share: display option bits, sizes and thicknesses (in model units, multiplied by
 * the painting scale), visibility flags, fonts and atom colours.
 * <p>
 * Display option bits: 0-1 implicit H shown (0 off, 1 on heteroatoms, 2 also on terminal carbons, 3 all),
 * 3-5 {@link RenderingStyle}, 9 graph invariants, 13 bond lengths, 16 E/Z labels, 20-21 {@link AnyBondStyle},
 * 24 lone pairs shown, 26 R-group definitions, 27 lone pairs calculated, 30 dimmed.
 */
public class MolPainterCommon {

    /** Screen pixels of one model unit (Angstrom) at zoom 100%. */
    public static final double DEFAULT_PAINT_SCALE = 28.0;

    private static final String FONT_FAMILY = "SansSerif";
    /**
     * Twenty three-letter codes are packed back to back, and the one-letter string below lists the
     * same amino acids in the same order. The code starting at character index i of this string
     * therefore maps to character i / 3 of the other.
     */
    private static final String THREE_LETTER_AMINO_ACIDS = "AlaArgAsnAspCysGlnGluGlyHisIleLeuLysMetPheProSerThrTrpTyrVal";
    private static final String ONE_LETTER_AMINO_ACIDS = "ARNDCQEGHILKMFPSTWYV";

    /** Scratch array of the bond weights of a label. */
    final double[] tmpBondWeights = new double[3];

    /**
     * Keyed by background colour. One map object may be shared by several instances through the
     * copy constructor, so it is only touched under its own lock.
     */
    private final Map<Color, ColorCollection> colorCollections;

    /**
     * Starts with bits 0-1 set to 1, which per the class description shows implicit hydrogens on
     * heteroatoms; all other option bits start cleared.
     */
    private int dispopts = 1;
    private int dispoptsExt = 0;
    private double atomSize = 0.4;
    private double bondLength = 1.54;
    private double bondSpacing = 0.18;
    private double bondHashSpacing = 0.1;
    private double wireThickness = 0.064;
    private double stickThickness = 0.1;
    private double boldBondWidth = 3.0;
    private double ballRadius = 0.5;
    private double fogFactor = 50.0;
    /**
     * Starts at 0, so no R/S labels are shown unless it is changed.
     */
    private int chiralitySupport = 0;
    private int atomNumberingType = 0;
    private boolean pngTransparency = false;
    private boolean absLabelVisible = false;
    private boolean rgDefinitionVisible = true;
    private boolean rLogicVisible = true;
    private boolean chargeWithCircle = false;
    private boolean aminoAcidModeOn = false;
    private boolean attachmentPointsVisible = false;
    private boolean errorVisible = true;
    private boolean valenceErrorVisible = true;
    private boolean valenceErrorVisibleInView = false;
    private boolean atomMappingVisible = true;
    private boolean zeroBasedAtomIndexingEnabled = false;
    private boolean atomPropertiesVisible = false;
    private boolean atomSymbolsVisible3D = true;
    private boolean carbonVisible = false;
    private boolean carbonNotVisible = false;
    private boolean carbonConditionallyVisible = false;
    private boolean oneLetterPeptideDisplay = false;
    private boolean mpVisible = false;
    private boolean aminoAcidBondColoringEnabled = false;
    private boolean automaticReactionEnabled = false;
    private String ligandOrderVisibility = "off";

    public MolPainterCommon() {
        colorCollections = new HashMap<>();
    }

    /**
     * A copy with the same settings, sharing the colour collections.
     */
    public MolPainterCommon(MolPainterCommon c) {
        // Shares the map reference rather than copying it, so a collection created or removed
        // through either instance is seen by both.
        colorCollections = c.colorCollections;
        dispopts = c.dispopts;
        dispoptsExt = c.dispoptsExt;
        atomSize = c.atomSize;
        bondLength = c.bondLength;
        bondSpacing = c.bondSpacing;
        bondHashSpacing = c.bondHashSpacing;
        wireThickness = c.wireThickness;
        stickThickness = c.stickThickness;
        boldBondWidth = c.boldBondWidth;
        ballRadius = c.ballRadius;
        fogFactor = c.fogFactor;
        chiralitySupport = c.chiralitySupport;
        atomNumberingType = c.atomNumberingType;
        pngTransparency = c.pngTransparency;
        absLabelVisible = c.absLabelVisible;
        rgDefinitionVisible = c.rgDefinitionVisible;
        rLogicVisible = c.rLogicVisible;
        chargeWithCircle = c.chargeWithCircle;
        aminoAcidModeOn = c.aminoAcidModeOn;
        attachmentPointsVisible = c.attachmentPointsVisible;
        errorVisible = c.errorVisible;
        valenceErrorVisible = c.valenceErrorVisible;
        valenceErrorVisibleInView = c.valenceErrorVisibleInView;
        atomMappingVisible = c.atomMappingVisible;
        zeroBasedAtomIndexingEnabled = c.zeroBasedAtomIndexingEnabled;
        atomPropertiesVisible = c.atomPropertiesVisible;
        atomSymbolsVisible3D = c.atomSymbolsVisible3D;
        carbonVisible = c.carbonVisible;
        carbonNotVisible = c.carbonNotVisible;
        carbonConditionallyVisible = c.carbonConditionallyVisible;
        oneLetterPeptideDisplay = c.oneLetterPeptideDisplay;
        mpVisible = c.mpVisible;
        aminoAcidBondColoringEnabled = c.aminoAcidBondColoringEnabled;
        automaticReactionEnabled = c.automaticReactionEnabled;
        ligandOrderVisibility = c.ligandOrderVisibility;
    }

    public int getDispopts() {
        return dispopts;
    }

    public void setDispopts(int dispopts) {
        this.dispopts = dispopts;
    }

    public int getDispoptsExt() {
        return dispoptsExt;
    }

    /**
     * @return the fonts of labels painted at the given scale; <code>g</code> (may be null) gives the font render
     * context
     */
    public FontSettings getFontSettingsFor(double scale, Graphics2D g) {
        // The font size is atomSize times scale; with the defaults, 0.4 * 28 gives an 11.2-point
        // font. Without a Graphics2D the settings get a null render context.
        Font font = new Font(FONT_FAMILY, Font.PLAIN, 1).deriveFont((float) (atomSize * scale));
        return new FontSettings(font, g == null ? null : g.getFontRenderContext());
    }

    public FontSettings getBaseFontSettings() {
        // Base settings use the zoom-100% scale and no Graphics2D, so they do not depend on any
        // paint target.
        return getFontSettingsFor(DEFAULT_PAINT_SCALE, null);
    }

    /**
     * @return the fonts of the atom's label; atom-set font styles are applied as label markup, so the default
     */
    public FontSettings getAtomSetFontSettings(MolAtom atom, MDocument doc, double scale, Graphics2D g,
                                               FontSettings defaultSettings) {
        return defaultSettings;
    }

    public double getLineThicknessForScale(double scale) {
        // Styles for which lt(STICKS) is false take the stick thickness, and the rest take the
        // wire thickness. At scale 28 that is 0.1 * 28 = 2.8 or 0.064 * 28 = 1.792 pixels.
        boolean sticks = !RenderingStyle.get(dispopts).lt(RenderingStyle.STICKS);
        return (sticks ? stickThickness : wireThickness) * scale;
    }

    /**
     * @return the CPK colour of the atom's element; carbon, hydrogen and the others not listed in the foreground
     */
    public Color getColor(MolAtom atom, MDocument doc, ColorCollection colors) {
        // Keyed on atomic number. The listed elements get fixed colours whatever the background,
        // and a new Color object is built on each call.
        switch (atom.getAtno()) {
            case 7:
                return new Color(48, 80, 248);
            case 8:
                return new Color(230, 0, 0);
            case 9:
                return new Color(80, 176, 0);
            case 15:
                return new Color(255, 128, 0);
            case 16:
                return new Color(200, 160, 0);
            case 17:
                return new Color(0, 160, 0);
            case 35:
                return new Color(166, 41, 41);
            case 53:
                return new Color(148, 0, 148);
            default:
                // The foreground is black on light backgrounds and white on dark ones, so these
                // atoms switch with the background's lightness.
                return colors.getForeground();
        }
    }

    /**
     * @return the colour of the bond set, or null if the bond is in no coloured set
     */
    public Color getBondSetColor(int setSeq, MDocument doc, ColorCollection colors) {
        // Set number 0 stands for no set, and with no document there is nothing to look the colour
        // up in.
        return (setSeq == 0 || doc == null) ? null : doc.getBondSetColor(setSeq);
    }

    public ColorCollection reuseColorCollection(Color background) {
        synchronized (colorCollections) {
            // Builds a ColorCollection the first time a background is asked for and hands back
            // that same instance afterwards, so delete-mode switches on it affect every holder.
            return colorCollections.computeIfAbsent(background, ColorCollection::new);
        }
    }

    public void removeColorCollectionFromMap(ColorCollection colors) {
        synchronized (colorCollections) {
            // Removes the entry whose value is this very instance, since ColorCollection does not
            // override equals. The next request for that background then creates a fresh
            // collection in basic mode.
            colorCollections.values().remove(colors);
        }
    }

    public Color getMultipageMarginColor() {
        return Color.lightGray;
    }

    /**
     * @return the objects ordered back to front by screen depth (atoms and bonds); other objects come last in
     * their order
     */
    public List<Object> zsort(MoleculeGraph mol, DPoint3[] screenCoords, List<Object> objects,
                              CTransform3D transform) {
        // Each object's depth is computed once up front, so the comparator only does lookups.
        Map<Object, Double> depth = new HashMap<>();
        for (Object o : objects) {
            // Objects that are neither atoms nor bonds keep negative infinity, which places them
            // after everything with a real depth.
            double z = Double.NEGATIVE_INFINITY;
            if (o instanceof MolAtom) {
                z = depthOf(mol, screenCoords, (MolAtom) o);
            } else if (o instanceof MolBond) {
                MolBond b = (MolBond) o;
                // A bond's depth is the mean of its two atoms' depths; if either atom is missing
                // from the molecule, the mean is negative infinity too. For example, atoms at z 5
                // and -3 put the bond at 1, so the order is atom(5), bond(1), atom(-3).
                z = (depthOf(mol, screenCoords, b.getAtom1()) + depthOf(mol, screenCoords, b.getAtom2())) / 2.0;
            }
            depth.put(o, z);
        }
        List<Object> sorted = new ArrayList<>(objects);
        // Sorts descending by depth because screen z grows away from the viewer, so the farthest
        // object is painted first and nearer ones over it. List.sort is stable, so objects of
        // equal depth, including all the negative-infinity ones, stay in their input order.
        sorted.sort(Comparator.comparingDouble((Object o) -> depth.get(o)).reversed());
        return sorted;
    }

    private static double depthOf(MoleculeGraph mol, DPoint3[] screenCoords, MolAtom atom) {
        int i = mol.indexOf(atom);
        // screenCoords must be indexed like the molecule's atoms and hold an entry for each. An
        // atom the molecule does not contain gets negative infinity.
        return i < 0 ? Double.NEGATIVE_INFINITY : screenCoords[i].z;
    }

    public boolean isSetVisible(int setSeq) {
        return true;
    }

    public boolean isVisibleObject(MObject object, MDocument doc) {
        return true;
    }

    public double getAtomSize() {
        return atomSize;
    }

    public void setAtomSize(double atomSize) {
        this.atomSize = atomSize;
    }

    public void setBondLength(double bondLength) {
        this.bondLength = bondLength;
    }

    public double getBondSpacing() {
        return bondSpacing;
    }

    public double getBondHashSpacing() {
        return bondHashSpacing;
    }

    public void setBondHashSpacing(double bondHashSpacing) {
        this.bondHashSpacing = bondHashSpacing;
    }

    public double getWireThickness() {
        return wireThickness;
    }

    public void setWireThickness(double wireThickness) {
        this.wireThickness = wireThickness;
    }

    public double getStickThickness() {
        return stickThickness;
    }

    public void setStickThickness(double stickThickness) {
        this.stickThickness = stickThickness;
    }

    public double getBoldBondWidth() {
        return boldBondWidth;
    }

    public void setBoldBondWidth(double boldBondWidth) {
        this.boldBondWidth = boldBondWidth;
    }

    public void setAnyBond(String style) {
        // The parsed style writes itself into dispopts through setIn, so it is read back from the
        // same int as the rendering style and the other option bits.
        dispopts = AnyBondStyle.valueOf(style).setIn(dispopts);
    }

    public double getBallRadius() {
        return ballRadius;
    }

    /** @return fog strength in percent */
    public double getFogFactor() {
        return fogFactor;
    }

    public boolean getPngTransparency() {
        return pngTransparency;
    }

    public void setPngTransparency(boolean pngTransparency) {
        this.pngTransparency = pngTransparency;
    }

    /**
     * @return which R/S labels are shown: 0 none, 1 absolute stereo only, 2 all, 3 also unknown ones
     */
    public int getChiralitySupport() {
        return chiralitySupport;
    }

    public void setChiralitySupport(int chiralitySupport) {
        this.chiralitySupport = chiralitySupport;
    }

    public int getAtomNumberingType() {
        return atomNumberingType;
    }

    public boolean isAbsLabelVisible() {
        return absLabelVisible;
    }

    public boolean isRgDefinitionVisible() {
        return rgDefinitionVisible;
    }

    public boolean isRLogicVisible() {
        return rLogicVisible;
    }

    public boolean isChargeWithCircle() {
        return chargeWithCircle;
    }

    public boolean isAminoAcidModeOn() {
        return aminoAcidModeOn;
    }

    public boolean areAttachmentPointsVisible() {
        return attachmentPointsVisible;
    }

    public boolean isErrorVisible() {
        return errorVisible;
    }

    public boolean isValenceErrorVisible() {
        return valenceErrorVisible;
    }

    public boolean isValenceErrorVisibleInView() {
        return valenceErrorVisibleInView;
    }

    public boolean isAtomMappingVisible() {
        return atomMappingVisible;
    }

    public boolean isZeroBasedAtomIndexingEnabled() {
        return zeroBasedAtomIndexingEnabled;
    }

    public boolean isAtomPropertiesVisible() {
        return atomPropertiesVisible;
    }

    public boolean isAtomSymbolsVisible3D() {
        return atomSymbolsVisible3D;
    }

    public boolean isCarbonVisible() {
        return carbonVisible;
    }

    public boolean isCarbonNotVisible() {
        return carbonNotVisible;
    }

    public boolean isCarbonConditionallyVisible() {
        return carbonConditionallyVisible;
    }

    public boolean isOneLetterPeptideDisplay() {
        return oneLetterPeptideDisplay;
    }

    /**
     * @return the one-letter code of a three-letter amino acid name, or the name if it is none of the twenty
     */
    public String getOneLetterFormatOfPeptide(String threeLetter) {
        // indexOf finds the first match anywhere, so two checks reject partial hits: the length
        // must be 3, and the match must start on a name boundary. For example, Arg is found at 3,
        // and 3 % 3 == 0, so the result is charAt(1) = R. laA is found at 1 and comes back
        // unchanged, as does ALA, which is not found and gives -1.
        int i = THREE_LETTER_AMINO_ACIDS.indexOf(threeLetter);
        return (threeLetter.length() == 3 && i % 3 == 0) ? String.valueOf(ONE_LETTER_AMINO_ACIDS.charAt(i / 3))
                : threeLetter;
    }

    public boolean isMPVisible() {
        return mpVisible;
    }

    public boolean isAminoAcidBondColoringEnabled() {
        return aminoAcidBondColoringEnabled;
    }

    public boolean isAutomaticReactionEnabled() {
        return automaticReactionEnabled;
    }

    public String getLigandOrderVisibility() {
        return ligandOrderVisibility;
    }
}
