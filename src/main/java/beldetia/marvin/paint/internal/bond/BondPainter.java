package beldetia.marvin.paint.internal.bond;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.common.util.tex.FontType;
import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.marvin.paint.NonVisiblePropertyKey;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.fontsettings.VectorGraphicsUtil;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.decorator.BondDecorator;
import beldetia.marvin.paint.internal.graphicselement.bond.decorator.BondDecoratorFactory;
import beldetia.marvin.paint.internal.graphicselement.bond.factory.BondRepresentationFactorySelector;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.BondRepresentation;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.SimpleTeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.paint.internal.util.GraphicsUtil;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondHelper;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.util.StringUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paints bonds, their labels and shadows. Call prepareAromaticRingPainter before paintBond or
 * paintAromaticRings, since aromaticRingPainter starts as null. Call prepareAminoAcidBondPainter
 * before paintBond meets a bond between two sgroup atoms. Atropisomer labels from
 * calculateAtropInformation stay until the next call.
 */
public class BondPainter {

    private final BondPainterContext context;

    private AromaticRingPainter aromaticRingPainter = null;
    private SgroupBondHelper aminoAcidBonds;
    private final HashMap<MolBond, String> atrops = new HashMap<>();

    public BondPainter(BondPainterContext context) {
        this.context = context;
    }

    /**
     * If graph is not a Molecule and doc is null, the previous helper is kept.
     */
    public void prepareAminoAcidBondPainter(MDocument doc, MoleculeGraph graph) {
        // get amino acid bonds (bonds in between sgroups)
        if (graph instanceof Molecule) {
            aminoAcidBonds = new SgroupBondHelper((Molecule) graph, context.getCommon(), context.getTransformations().getTransformMatrix(), context.getColors());
        } else if (doc != null) {
            aminoAcidBonds = new SgroupBondHelper((Molecule) doc.getMainMoleculeGraph(), context.getCommon(), context.getTransformations().getTransformMatrix(), context.getColors());
        }
    }

    public void prepareAromaticRingPainter(MoleculeGraph molgraph) {
        aromaticRingPainter = new AromaticRingPainter(molgraph, context.getCommon(), context.getScale(), context.getGpCalc(),
                context.getColors());
    }

    public void paintAromaticRings(Graphics2D g) {
        // The ring scale is a third of the scale relative to the default. At twice the default
        // scale it is 2/3.
        aromaticRingPainter.paintRings(g, context.getScale() / MolPainterCommon.DEFAULT_PAINT_SCALE / 3.0);
    }

    /**
     * Paint amino acid bonds previously registered with the sgroup bond helper
     *
     * @param g graphics
     */
    public void paintAminoAcidBonds(Graphics2D g, Color highlightColor) {
        aminoAcidBonds.paint(g, context.getTransformations().getTransformMatrix(), highlightColor);
    }

    /**
     * Paints the bond using its graphical representation and decorators.
     *
     * @param g      The graphics context of the drawing.
     * @param mol    The molecule.
     * @param objs   An arraylist containing all bonds and atoms. Object #i is supposed to be b.
     * @param i      The index of the bond in the atom and bond arraylist.
     */
    public void paintBond(Graphics2D g, List<Object> objs, int i, MoleculeGraph mol) {

        final MolBond b = (MolBond) objs.get(i);

        final MolAtom a1 = b.getAtom1();
        final MolAtom a2 = b.getAtom2();
        // Only non-bold bonds with none of the 0x3f0 flag bits set go to the helper. If the helper
        // does not take the bond, it is painted as an ordinary bond below.
        if (a1 instanceof SgroupAtom && a2 instanceof SgroupAtom && !b.isBold() && (b.getFlags() & 0x3f0) <= 0) {
            // amino acid chain - handled separately from ordinary bonds as an optimalisation
            if (aminoAcidBonds.registerSgroupBond((SgroupAtom) a1, (SgroupAtom) a2, b)) {
                return;
            }
        }
        final DPoint3 p1 = new DPoint3(a1.getLocation());
        final DPoint3 p2 = new DPoint3(a2.getLocation());
        calcGP(p1);
        calcGP(p2);
        Shape savedClip = null;
        // Gaps are cut only for styles below STICKS, for fewer than 300 bonds, and never between
        // two sgroup atoms. Each bond scans every later object, so the cost grows with the square
        // of the object count.
        if (RenderingStyle.get(context.getCommon().getDispopts()).lt(RenderingStyle.STICKS) && mol.getBondCount() < 300 &&
            !(a1 instanceof SgroupAtom && a2 instanceof SgroupAtom)) {
            savedClip = coverCrossingBonds(g, mol, objs, b, i, a1, a2, mol.indexOf(a1), mol.indexOf(a2));
        }

        BondConfigurer configuration = new BondConfigurer(
                context.getScale(), context.getCommon(), context.getGpCalc(),
                context.getFontSettings(g), context.getColors(),
                context.getMinScreenZ(), context.getMaxScreenZ());

        BondRepresentation bondRepresentation = createBondRepresentation(b, configuration);

        if (bondRepresentation != null) {
            bondRepresentation.paint(g);
            // paint bond decorators (e.g. star, vertical shield, horizontal shield)
            paintBondDecorators(g, b, configuration);
            // The clip is restored only after the decorators are painted, so the decorators keep
            // the same gaps as the bond.
            if (savedClip != null) {
                if (VectorGraphicsUtil.isPDFGraphics(g)) {
                    g.setTransform(new AffineTransform());
                }
                g.setClip(savedClip);
            }
        } else {
            // The atom numbers in the message count from 1.
            System.err.println("Still using old bond painting between atoms " + a1 + " (" + (1 + mol.indexOf(a1)) + ") and " + a2 + " (" + (1 + mol.indexOf(a2)) + ") " + b.toString());
            throw new RuntimeException("Bond missing graphical representation between " + a1 + " (" + (1 + mol.indexOf(a1)) + ") and " + a2 + " (" + (1 + mol.indexOf(a2)) + ") " + b.toString());
        }
    }

    /**
     * Transforms <code>p</code> into graphical coordinates.
     *
     * @param p the point to transform in place
     */
    private void calcGP(DPoint3 p) {
        context.getTransformations().transform(p);
    }

    // Clips out the areas of later bonds (of the same parent) that cross this bond.
    // Returns the previous clip, or null if the clip was not changed.
    private Shape coverCrossingBonds(Graphics2D g, MoleculeGraph umol, List<Object> objs, MolBond b, int i, MolAtom a1, MolAtom a2,
                                     int i1, int i2) {
        MolBond bb;

        Area clip = null;
        Shape savedClip = null;

        double thickness = context.getLineThickness();
        // w is not reset for each crossing bond. A crossing bond of a type other than triple,
        // double or single keeps the width used last, or 4 * thickness if none came before.
        double w = 4.0 * thickness;

        // Only bonds after index i are cut out. They are painted later, on top, so this bond shows
        // a gap where they cross it.
        for (int j = i + 1; j < objs.size(); j++) {
            if (objs.get(j) instanceof MolBond) {
                bb = (MolBond) objs.get(j);
                if (bb.getParent() == b.getParent()) {
                    final DPoint3[] screenCoords = context.getScreenCoordinates();
                    DPoint3 p = crossing(umol, bb, a1, a2, i1, i2, screenCoords);
                    if (p != null) {
                        // width depends on bond type: triple, double, single
                        if (bb.getType() == MolBond.TRIPLE) {
                            w = 7.0 * thickness;
                        } else if (bb.getType() == MolBond.DOUBLE) {
                            w = 4.0 * thickness;
                        } else if (bb.getType() == MolBond.SINGLE) {
                            w = 2.0 * thickness;
                        }
                        // The six bound points are joined as a strip with curved ends: a curve to
                        // point 2 via point 1, a line to point 3, and a curve to point 5 via point
                        // 4. Coordinates are rounded to whole pixels.
                        DPoint3[] polylinePoints = DrawingUtil.getBondBounds(
                                w,
                                screenCoords[umol.indexOf(bb.getAtom1())],
                                screenCoords[umol.indexOf(bb.getAtom2())]);
                        GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, polylinePoints.length);
                        polyline.moveTo(Math.round(polylinePoints[0].x), Math.round(polylinePoints[0].y));
                        polyline.quadTo(
                                Math.round(polylinePoints[1].x), Math.round(polylinePoints[1].y),
                                Math.round(polylinePoints[2].x), Math.round(polylinePoints[2].y));
                        polyline.lineTo(Math.round(polylinePoints[3].x), Math.round(polylinePoints[3].y));
                        polyline.quadTo(
                                Math.round(polylinePoints[4].x), Math.round(polylinePoints[4].y),
                                Math.round(polylinePoints[5].x), Math.round(polylinePoints[5].y));
                        polyline.closePath();
                        final Area area = new Area(polyline);
                        // The existing clip is read only at the first crossing, so a bond that
                        // crosses nothing leaves the clip alone.
                        if (clip == null) {
                            savedClip = g.getClip();
                            if (g.getClip() != null) {
                                clip = new Area(g.getClip());
                            } else {
                                clip = new Area();
                            }
                        }
                        clip.subtract(area);
                    }
                }
            }
        }

        if (clip != null) {
            // On PDF graphics the clip is set under an identity transform. paintBond resets the
            // transform the same way before restoring the clip.
            if (VectorGraphicsUtil.isPDFGraphics(g)) {
                g.setTransform(new AffineTransform());
            }
            g.setClip(clip);
        }
        return savedClip;
    }

    private BondRepresentation createBondRepresentation(MolBond bond, BondConfigurer config) {
        // Ring bonds of the prepared aromatic rings get their own representation.
        if (aromaticRingPainter.isRingBond(bond)) {
            return BondRepresentationFactorySelector.createBondShapeForAromaticRingBond(bond, config);
        } else {
            return BondRepresentationFactorySelector.createBondShape(bond, config);
        }
    }

    private void paintBondDecorators(Graphics2D g, MolBond bond, BondConfigurer config) {
        for (BondDecorator decorator : BondDecoratorFactory.getDecoratorsFor(bond)) {
            decorator.decorateBond(bond, config, g);
        }
    }

    /**
     * Paints a "shadow" near the endpoints of a bond in
     * <code>color</code>.
     *
     * @param g     The <code>Graphics</code> to paint on
     * @param bond  The <code>MolBond</code>
     * @param color The <code>Color</code> of the shadow
     */
    public void paintBondShadow(Graphics2D g, MolBond bond, Color color) {
        // A copy of g is drawn on, so the color change stays local; the copy is disposed at the
        // end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(color);

        FontSettings fs = context.getFontSettings(g);
        double sr = fs.getFont().getSize2D(); // shadow radius
        // The circle diameter is twice the font size, rounded: size 6.4 gives 13.
        int w = (int) (2 * sr + 0.5);
        DPoint3 p1 = bond.getAtom1().getLocation();
        context.getTransformations().transform(p1);
        DPoint3 p2 = bond.getAtom2().getLocation();
        context.getTransformations().transform(p2);

        g2.drawOval((int) (p1.x - sr), (int) (p1.y - sr), w, w);
        g2.fillOval((int) (p1.x - sr), (int) (p1.y - sr), w, w);
        g2.drawOval((int) (p2.x - sr), (int) (p2.y - sr), w, w);
        g2.fillOval((int) (p2.x - sr), (int) (p2.y - sr), w, w);

        // rectangle along the bond between the two end circles
        double xd, yd;
        // (xd, yd) is the offset of length sr across the bond. A horizontal bond gives xd 0 and yd
        // sr; a vertical one gives xd sr and yd 0.
        if (p2.x != p1.x) {
            double m = (p2.y - p1.y) / (p2.x - p1.x);
            double phi = Math.atan(m);
            xd = sr * Math.sin(phi);
            yd = sr * Math.cos(phi);
        } else {
            xd = sr;
            yd = 0;
        }

        xd += 0.25;
        yd += 0.25;

        int[] x = new int[4];
        int[] y = new int[4];

        x[0] = (int) (p1.x + xd);
        y[0] = (int) (p1.y - yd);
        x[1] = (int) (p1.x - xd);
        y[1] = (int) (p1.y + yd);
        x[2] = (int) (p2.x - xd);
        y[2] = (int) (p2.y + yd);
        x[3] = (int) (p2.x + xd);
        y[3] = (int) (p2.y - yd);

        g2.drawPolygon(x, y, x.length);
        g2.fillPolygon(x, y, x.length);
        g2.dispose();
    }

    /**
     * Paints the labels of bonds - stereo mark, query, atropisomer, whatever.
     */
    public void paintBondLabels(Graphics2D g, MoleculeGraph mol) {

        // General settings
        ColorCollection colors = context.getColors();
        final MoleculeGraph graph;
        MoleculeGraph molg = mol.getGraphUnion();
        // When R-group definitions are hidden, only the root graph's bonds get labels.
        if (mol instanceof RgMolecule && !context.getCommon().isRgDefinitionVisible()) {
            molg = ((RgMolecule) mol).getRootG();
        }
        graph = molg;

        DPoint3[] screenCoords = context.getScreenCoordinates();

        // Create labels, draw if not the label string is empty.
        for (int i = 0; i < graph.getBondCount(); i++) {
            MolBond b = graph.getBond(i);
            String s = createBondLabel(b, graph, new StringBuilder());
            if (s != null) {

                // Invariants. First coordinates and angles.
                MolAtom a1 = b.getAtom1();
                MolAtom a2 = b.getAtom2();
                DPoint3 p1 = screenCoords[graph.indexOf(a1)];
                DPoint3 p2 = screenCoords[graph.indexOf(a2)];
                double dx = p2.x - p1.x;
                double dy = p2.y - p1.y;
                // Distance between atoms in pixels.
                double dr = Math.sqrt(dx * dx + dy * dy);
                // Normalize the vector and calculate normal vector.
                double nx = -dy / dr;
                // The normal is flipped so its x part is never negative, putting the label to the
                // right of the bond. For a horizontal bond nx is 0, so atom order decides whether
                // the label goes above or below.
                double ny = dx / dr;
                if (nx < 0) {
                    nx = -nx;
                    ny = -ny;
                }

                // Radius of the rightward normal vector in pixels.
                double r = 2.4 * context.getCommon().getBondSpacing() * context.getScale();

                // Get bond's center coordinates.
                double x0 = 0.5 * (p1.x + p2.x);
                double y0 = 0.5 * (p1.y + p2.y);

                // Bond label coordinates (in pixels).
                double x = x0 + nx * r;
                double y = y0 + ny * r;

                // Get color and apply fogging.
                Color c = (a1.isSelected() && a2.isSelected()) ? colors.getSelectionColor() : colors.getForeground();
                c = GraphicsUtil.applyFog(c,
                        context.getBackground(), GraphicsUtil.calcFogFactor(screenCoords[graph.indexOf(a1)].z,
                        context.getMinScreenZ(), context.getMaxScreenZ(), context.getFogFactor()));

                TeXGraphics tg = TeXGraphicsFactory.getTeXGraphics(
                        new TeXGraphicsConfiguration(null, s, context.getFontSettings(g), LabelPosition.CENTER)
                );
                double textHeight = tg.getBounds2D(new Point2D.Double()).getHeight();

                // Adjust label position to compensate text height (v-align bottom, h-align left).
                drawTextWithoutFormatting(g, x, y + textHeight, 1, c, s, false);
            }
        }
    }

    private void drawTextWithoutFormatting(Graphics2D g, double x, double y, int align, Color color, String s, boolean clearBackground) {
        SimpleTeXDocument std = new SimpleTeXDocument(s);
        std.disableAutoFormatting();
        drawText(g, x, y, align, color, std, s, clearBackground);
    }

    private void drawText(Graphics2D g, double x, double y, int align, Color color, SimpleTeXDocument doc, String source, boolean clearBackground) {
        Color prevcolor = g.getColor();
        FontSettings fs = context.getFontSettings(g);
        int ascent = (int) fs.getAscent(doc.getDeFormattedContent(), FontType.Normal);
        SimpleTeXGraphics texG = new SimpleTeXGraphics(doc, fs, source);
        int w = texG.getBounds(new Point2D.Double()).width;
        int h = texG.getBounds(new Point2D.Double()).height;
        // Bit 1 of align keeps x as given; otherwise x is shifted by half the width. Bit 2 treats
        // y as the vertical center; otherwise y is the baseline used as the bottom. Example: h 12,
        // ascent 9, y 100 with bit 2 set gives textCoordY 103 and a top edge at 91.
        int textCoordX = (int) ((align & 1) != 0 ? Math.round(x) : Math.round(x + 0.5 * w));
        int textCoordY = (int) ((align & 2) != 0 ? Math.round(y - 0.5 * h + ascent) : Math.round(y));
        Point2D.Double location = new Point2D.Double(textCoordX, textCoordY - h);
        texG.setLocation(location);
        g.setColor(color != null ? color : prevcolor);
        Composite comp = g.getComposite();
        if (context.getCommon().getPngTransparency()) {
            g.setComposite(AlphaComposite.SrcOut);
        }
        if (clearBackground) {
            texG.paintComponent(location, g, g.getColor(), g.getBackground());
        }
        else {
            texG.paintComponent(location, g, g.getColor(), null); // transparent background
        }
        // Composite and color are restored, so the PNG transparency mode does not leak to later
        // painting.
        g.setComposite(comp);
        g.setColor(prevcolor);
    }

    /**
     * Creates a bond label without any decoration (to draw in one
     * line with uniform style). Currently creates labels for the
     * following bonds:
     * <ul>
     * <li>unknown stereo bond (wavy) <li> CTC/CtT - their are painted flat, so it
     * is better to indicate them than leave them undistinguishable.
     * <li> aromatic and delocalized (rng/chn) bonds
     * <li> bond length
     * <li> bond query expression
     * <li> stereo parity
     * </ul>
     * Does not create label for ordinary bonds.
     *
     * @param b      The bond for which to create the label.
     * @param mol    The molecule, to which the bond belongs.
     * @param sbuilder A StringBuilder used for creating labels.
     * @return The label or null if nothing to display.
     */
    private String createBondLabel(MolBond b, MoleculeGraph mol, StringBuilder sbuilder) {
        // The builder is cleared first, so the caller may reuse one instance.
        sbuilder.setLength(0);

        int dispopts = context.getCommon().getDispopts();
        int flags = b.getFlags();

        // cis/trans stereo text
        int stereo2 = flags & MolBond.STEREO2_MASK;
        if ((stereo2 & MolBond.CTUNSPEC) != 0) {
            sbuilder.append("C/T?");
        }

        // aromatic ring or chain
        int topology = flags & MolBond.TOPOLOGY_MASK;
        if (topology != 0) {
            if (sbuilder.length() != 0) {
                sbuilder.append(' ');
            }

            sbuilder.append(((topology == MolBond.TOPOLOGY_RING) ? "rng" : "chn"));
        }

        if ((dispopts & 0x10000) != 0) {
            int ez = mol.getEZStereo(b).getIntValue();
            if (ez != 0) {
                if (sbuilder.length() != 0) {
                    sbuilder.append('\n');
                }
                // The code 128 reads as Z and 64 as E. Any other nonzero code shows "(?)".
                sbuilder.append((ez == 128) ? "\\small{(Z)}"
                        : (ez == 64) ? "\\small{(E)}" : "\\small{(?)}");
            }
        }

        // The atropisomer text is appended with no separator.
        if (atrops.get(b) != null) {
            sbuilder.append(atrops.get(b));
        }

        // bond length
        if ((dispopts & 0x2000) != 0) {
            if (sbuilder.length() != 0) {
                sbuilder.append(' ');
            }
            // The length is rounded to two decimals: 1.5432 becomes 1.54. Trailing zeros drop, so
            // 1.50 prints as "1.5".
            double length = (double) Math.round(b.getLength() * 100);
            sbuilder.append(String.valueOf(length / 100));
        }

        MolAtom a1 = b.getAtom1(), a2 = b.getAtom2();

        String querystr = b.getQuerystr();
        // query expression for bond
        if (querystr != null) {
            sbuilder.append(querystr);
        }

        // stereo parity
        int stereo1 = flags & MolBond.STEREO1_MASK;
        if (stereo1 == MolBond.DOWN || stereo1 == MolBond.UP) {
            // Parity is checked on the end whose own stereo value matches the bond's flag;
            // otherwise on atom 2.
            MolAtom parityatom = (b.getStereo1(a1) == stereo1) ? a1 : a2;
            int unspecparity = parityatom.getFlags() & MolAtom.PARITY_UNSPEC;
            if (unspecparity == MolAtom.PARITY_UNSPEC) {
                sbuilder.append("?");
            }
        }

        // properties except (e.g.) highlighting
        if (b.propertyCount() > 0) {
            // A HashSet is used, so property order in the label is not fixed.
            Set<Map.Entry<String, Object>> props = new HashSet<>();
            for (Map.Entry<String, Object> entry : b.propertySet()) {
                if (!NonVisiblePropertyKey.isNonVisiblePropertyKey(entry.getKey()))
                    props.add(entry);
            }

            if (sbuilder.length() != 0 && props.size() > 0) {
                sbuilder.append(';');
            }
            sbuilder.append(StringUtil.toSeparatedValues(props));
        }

        // An empty label returns null, and paintBondLabels then skips the bond.
        return sbuilder.length() != 0 ? sbuilder.toString() : null;
    }

    /**
     * @param umol The current molecule.
     * @param b    The bond to be checked for crossing lines with.
     * @param bb   Another bond.
     * @return The <code>DPoint3</code> where the wide line of <code>b</code> crosses
     * with the wide line of <code>bb</code>, or <code>null</code> if no such point
     * exists.
     */
    public static DPoint3 crossing(MoleculeGraph umol, MolBond b, MolBond bb) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        int i1 = umol.indexOf(a1);
        int i2 = umol.indexOf(a2);
        return crossing(umol, bb, a1, a2, i1, i2, null);
    }

    /**
     * Bonds sharing an atom never count as crossing. An atom missing from umol (index below 0)
     * also gives null. Parallel or collinear segments give g == 0 and null.
     */
    private static DPoint3 crossing(MoleculeGraph umol, MolBond bb, MolAtom a1, MolAtom a2, int i1, int i2, DPoint3[] scrcoords) {
        MolAtom aa1 = bb.getAtom1();
        MolAtom aa2 = bb.getAtom2();

        if (a1 != aa1 && a1 != aa2 && a2 != aa1 && a2 != aa2) {
            int ii1 = umol.indexOf(aa1);
            int ii2 = umol.indexOf(aa2);
            if (i1 < 0 || i2 < 0 || ii1 < 0 || ii2 < 0) {
                return null;
            }

            DPoint3 p1, p2, q1, q2;
            if (scrcoords != null) {
                p1 = scrcoords[i1];
                p2 = scrcoords[i2];
                q1 = scrcoords[ii1];
                q2 = scrcoords[ii2];
            } else {
                p1 = a1.getLocation();
                p2 = a2.getLocation();
                q1 = aa1.getLocation();
                q2 = aa2.getLocation();
            }

            // If q is vertical the segments are swapped so that d below is nonzero. The returned z
            // is then interpolated along bb rather than along a1-a2.
            if (q2.x - q1.x == 0) {
                DPoint3 t1 = p1;
                DPoint3 t2 = p2;
                p1 = q1;
                p2 = q2;
                q1 = t1;
                q2 = t2;
            }

            // t is where the line of q cuts p1 + t*(p2-p1). Example: p (0,0)-(2,2), q (0,2)-(2,0)
            // gives f = -4, g = -8, t = 0.5, tt = 1, d = 2, so the crossing is (1,1).
            double f = (p1.y - q1.y) * (q2.x - q1.x) - (p1.x - q1.x) * (q2.y - q1.y);
            double g = (p2.x - p1.x) * (q2.y - q1.y) - (p2.y - p1.y) * (q2.x - q1.x);

            if (g != 0) {
                double t = f / g;
                double d = (q2.x - q1.x);

                // The bounds are strict, so segments that only touch at an end do not cross. The
                // tt check keeps the point inside q's x-range, after flipping the signs when q
                // runs leftwards.
                if (t > 0 && t < 1 && d != 0) {
                    double tt = (p1.x - q1.x + t * (p2.x - p1.x));
                    if (d < 0) {
                        d = -d;
                        tt = -tt;
                    }
                    if (tt > 0 && tt < d) {
                        return new DPoint3(p1.x + t * (p2.x - p1.x),
                                p1.y + t * (p2.y - p1.y), p1.z + t * (p2.z - p1.z));
                    }
                }
            }
        }
        return null;
    }

    /**
     * calculates Atropisomers description for the molecule
     * given in the molgraph parameter
     */
    public void calculateAtropInformation(MoleculeGraph molgraph) {

        // annotate the bonds with the result of atropstereo disposition calculation
        // drawing the annotation itself is done in paintBondLabels() method
        atrops.clear();

        // Labels are computed only while MP is visible, but the previous ones are cleared either
        // way.
        if (context.getCommon().isMPVisible()) {
            ArrayList<CIPStereoDescriptorIface> stereos = new ArrayList<CIPStereoDescriptorIface>();

            stereos.addAll(CIPStereoCalculator.calculateCIPStereoDescriptors(molgraph));

            for (CIPStereoDescriptorIface cipsd : stereos) {
                if (cipsd.getType() == CIPStereoDescriptorIface.CIPType.ATROP) {
                    // The bond between the first two stereo-active atoms carries the label, "(?)"
                    // when the value is UNKNOWN.
                    MolAtom a1 = molgraph.getAtom(cipsd.getStereoActiveParts()[0].getStereoActiveAtom());
                    MolAtom a2 = molgraph.getAtom(cipsd.getStereoActiveParts()[1].getStereoActiveAtom());
                    MolBond bond = a1.getBondTo(a2);
                    CIPStereoDescriptorIface.CIPValue atrop = cipsd.getStereoValue();

                    String atropValue = atrop == CIPStereoDescriptorIface.CIPValue.AtropStereoValue.UNKNOWN ? "?" :
                            atrop.toString();
                    atrops.put(bond, "\\small{(" + atropValue + ")}");
                }
            }
        }
    }

}
