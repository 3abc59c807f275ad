/*
 * Hit tests for the editor tools, each built as a stateless TargetCollector lambda that maps model
 * coordinates to canvas pixels through the painter's transformations and measures pixel distances
 * from the pointer. Every reach is a model length multiplied by the transformation's scale, so the
 * pointer must come closer in model terms as the view zooms in. The atom, bond, point and graphics
 * collectors keep the nearest candidate within reach. The S-group and NoStructure collectors
 * return the first hit in iteration order instead. The private helpers chain from outlineDistance
 * to segmentDistance to screen.
 */
package beldetia.marvin.sketch.hit.collector;

import beldetia.marvin.paint.internal.DataSgroupPaintingUtil;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.NoStructurePO;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.NoStructure;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hit tests of the editor tools. Each finds the nearest item of its kind whose screen distance from the point is
 * within its reach, a length in model units (bond lengths are about 1.5).
 */
public final class Collectors {

    /** Reach of points: atoms and control points. */
    private static final double POINT_REACH = 0.5;
    /** Reach of lines: bonds, brackets and the outlines of graphics objects. */
    private static final double LINE_REACH = 0.3;

    private Collectors() {
    }

    /**
     * Starts with the reach as the bound and lowers it to each accepted distance, so the nearest
     * atom wins. Because the test is <=, a later atom at exactly the same distance replaces an
     * earlier one. Example: at scale 20 the reach is 10 px, and atoms at 8 px and then 6 px leave
     * the second as the result.
     */
    public static TargetCollector atomCollector() {
        return (doc, p, t) -> {
            MolAtom best = null;
            double bestDistance = POINT_REACH * t.getTransformScale();
            for (MolAtom atom : doc.getMainMoleculeGraph().getAtomArray()) {
                double d = p.distance(screen(atom.getLocation(), t));
                if (d <= bestDistance) {
                    best = atom;
                    bestDistance = d;
                }
            }
            return best == null ? null : new AtomPO(best);
        };
    }

    /**
     * Bonds are measured to the finite segment between their two atoms, so a pointer beyond an end
     * atom is measured to that atom. At scale 20 the reach is 6 px.
     */
    public static TargetCollector bondCollector() {
        return (doc, p, t) -> {
            MolBond best = null;
            double bestDistance = LINE_REACH * t.getTransformScale();
            for (MolBond bond : doc.getMainMoleculeGraph().getBondArray()) {
                double d = segmentDistance(p, bond.getAtom1().getLocation(), bond.getAtom2().getLocation(), t);
                if (d <= bestDistance) {
                    best = bond;
                    bestDistance = d;
                }
            }
            return best == null ? null : new BondPO(best);
        };
    }

    /**
     * S-groups with atoms are pointed at their brackets or, for data S-groups shown apart from their atoms, at their
     * label (the returned object then tells that its data label is pointed).
     */
    public static TargetCollector sgroupCollector(final FontSettings fontSettings) {
        // Returns the first S-group that matches, in sgroupsOf order, not the nearest one.
        return (doc, p, t) -> {
            double reach = LINE_REACH * t.getTransformScale();
            for (Sgroup sgroup : sgroupsOf(doc)) {
                // S-groups without atoms are skipped before their brackets are tested, so they can
                // never be pointed.
                if (sgroup.getAtomCount() == 0) {
                    continue;
                } else if (sgroup instanceof DataSgroup && ((DataSgroup) sgroup).isDataDetached()) {
                    DataSgroup data = (DataSgroup) sgroup;
                    // When no data location is found, the label test is skipped and only the
                    // brackets below can match.
                    DPoint3 location = DataSgroupPaintingUtil.calcDataLocation(data);
                    if (location != null && labelBounds(data, screen(location, t), fontSettings, reach).contains(p)) {
                        SgroupPO po = new SgroupPO(sgroup);
                        po.isDataLabelPointed = true;
                        return po;
                    }
                }
                // Passes boxInside as false, so only the bracket lines themselves count; the space
                // between the brackets does not.
                for (MBracket bracket : sgroup.getBrackets()) {
                    if (outlineDistance(bracket, p, t, false) <= reach) {
                        return new SgroupPO(sgroup);
                    }
                }
            }
            return null;
        };
    }

    /** NoStructure items are pointed at their label. */
    public static TargetCollector noStructureCollector(final FontSettings fontSettings) {
        return (doc, p, t) -> {
            // The hit box is the label's text size centred on the item's location and padded by
            // the reach on every side. Example: a 40×12 px label at reach 6 gives a 52×24 px box.
            for (NoStructure item : NoStructure.getAllFromDocument(doc)) {
                Point2D center = screen(item.getLocation(), t);
                Rectangle2D text = fontSettings.getFont().getStringBounds(item.getLabel(),
                        fontSettings.getFontRenderContext());
                double reach = LINE_REACH * t.getTransformScale();
                Rectangle2D bounds = new Rectangle2D.Double(center.getX() - text.getWidth() / 2 - reach,
                        center.getY() - text.getHeight() / 2 - reach, text.getWidth() + 2 * reach,
                        text.getHeight() + 2 * reach);
                if (bounds.contains(p)) {
                    return new NoStructurePO(item);
                }
            }
            return null;
        };
    }

    /** Points standing alone in the document. */
    public static TargetCollector mPointCollector() {
        // Only objects that are themselves MPoint instances are tested, using the point reach.
        return (doc, p, t) -> {
            MObject best = null;
            double bestDistance = POINT_REACH * t.getTransformScale();
            for (MObject o : doc.getAllObjects()) {
                if (o instanceof MPoint) {
                    double d = p.distance(screen(((MPoint) o).getLocation(), t));
                    if (d <= bestDistance) {
                        best = o;
                        bestDistance = d;
                    }
                }
            }
            return best == null ? null : new MObjectPO(best);
        };
    }

    /**
     * Graphics objects (arrows, lines, rectangles, brackets, text boxes, signs...) pointed at their outline or, for
     * boxes, inside.
     */
    public static TargetCollector mObjectCollector() {
        return (doc, p, t) -> {
            MObject best = null;
            double bestDistance = LINE_REACH * t.getTransformScale();
            for (MObject o : doc.getAllObjects()) {
                // These kinds have their own collectors. Objects with no points have nothing to
                // measure, and outlineDistance would leave its box null for them.
                if (o instanceof MChemicalStruct || o instanceof MPoint || o instanceof NoStructure
                        || o.getPointCount() == 0) {
                    continue;
                }
                // For a single point, the point reach is subtracted, so it passes the line-reach
                // test within both reaches combined, and the distance can be negative, beating any
                // outline. Example at scale 20: a pointer 14 px away gives 14 − 10 = 4 ≤ 6, a hit.
                // Every object except a polyline also counts its inside box as distance 0.
                double d = o.getPointCount() == 1
                        ? p.distance(screen(o.getPoint(0).getLocation(), t)) - POINT_REACH * t.getTransformScale()
                        : outlineDistance(o, p, t, !(o instanceof MPolyline));
                if (d <= bestDistance) {
                    best = o;
                    bestDistance = d;
                }
            }
            return best == null ? null : new MObjectPO(best);
        };
    }

    /**
     * Collects the primary molecule's S-groups, then for a reaction those of each reactant, agent
     * and product in that order. This order decides which group sgroupCollector reports first.
     * With no primary molecule the result is empty.
     */
    private static List<Sgroup> sgroupsOf(MDocument doc) {
        Molecule mol = doc.getPrimaryMolecule();
        if (mol == null) {
            return Collections.emptyList();
        }
        List<Sgroup> sgroups = new ArrayList<>(List.of(mol.getSgroupArray()));
        if (mol instanceof RxnMolecule) {
            RxnMolecule rxn = (RxnMolecule) mol;
            for (Molecule[] components : new Molecule[][] {rxn.getReactants(), rxn.getAgents(), rxn.getProducts()}) {
                for (Molecule component : components) {
                    sgroups.addAll(List.of(component.getSgroupArray()));
                }
            }
        }
        return sgroups;
    }

    /**
     * The width is the widest data line and the height is the sum of the line heights. The box
     * starts at the label location rather than being centred on it, and is padded by the reach.
     * Example: lines of 30×10 and 50×10 at reach 6 give a box at (x−6, y−6) of size 62×32.
     */
    private static Rectangle2D labelBounds(DataSgroup data, Point2D location, FontSettings fontSettings,
                                           double reach) {
        double width = 0;
        double height = 0;
        for (int i = 0; i < data.getDataLineCount(); i++) {
            Rectangle2D line = fontSettings.getFont().getStringBounds(data.getLineOnScreen(i),
                    fontSettings.getFontRenderContext());
            width = Math.max(width, line.getWidth());
            height += line.getHeight();
        }
        return new Rectangle2D.Double(location.getX() - reach, location.getY() - reach, width + 2 * reach,
                height + 2 * reach);
    }

    /**
     * Screen distance from the polyline through the object's points (closed for rectangles); 0 inside the box of
     * the points if boxInside is set.
     */
    private static double outlineDistance(MObject o, Point2D p, MolPainterTransformations t, boolean boxInside) {
        // Each point joins the segment to the next point. Only an MRectangle with more than two
        // points also closes back to point 0 through the modulo. Example: four rectangle points
        // give the segments 0–1, 1–2, 2–3 and 3–0. A single point yields no segment, so d stays at
        // Double.MAX_VALUE.
        int n = o.getPointCount();
        double d = Double.MAX_VALUE;
        Rectangle2D box = null;
        for (int i = 0; i < n; i++) {
            Point2D a = screen(o.getPoint(i).getLocation(), t);
            // The box starts as a zero-size rectangle at the first point and grows with each point
            // added.
            box = box == null ? new Rectangle2D.Double(a.getX(), a.getY(), 0, 0) : box;
            box.add(a);
            if (i + 1 < n || (o instanceof MRectangle && n > 2)) {
                d = Math.min(d, segmentDistance(p, o.getPoint(i).getLocation(), o.getPoint((i + 1) % n).getLocation(),
                        t));
            }
        }
        return boxInside && box.contains(p) ? 0 : d;
    }

    /**
     * ptSegDist measures to the nearest point of the finite segment, not to the infinite line
     * through it.
     */
    private static double segmentDistance(Point2D p, DPoint3 a, DPoint3 b, MolPainterTransformations t) {
        return new Line2D.Double(screen(a, t), screen(b, t)).ptSegDist(p);
    }

    /**
     * Builds a new DPoint3 from the model location and maps it to canvas pixels with the painter's
     * transformations.
     */
    private static Point2D screen(DPoint3 location, MolPainterTransformations t) {
        return t.transform(new DPoint3(location));
    }
}
