/*
 * Measures molecules on screen by taking the union of a box around each atom, its label and room
 * for its charge. It then adds other document objects, room for 3D rotation and R-logic lines, as
 * the settings ask. The molecule set by `setBoundsFor` is placed by shifting the shared
 * transformations' translation so its bounds land centred on the screen or at the corner.
 * `setScale` and `setCorner` place it again at once. `setScreen` and `setCentralized` only take
 * effect at the next `updateBounds`. `getBounds` and `getMaxScaleFor` rely on the last placement.
 */
package beldetia.marvin.paint.internal.bounds;

import beldetia.marvin.paint.internal.AtomLabeller;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.RLogicPainter;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MMoleculeMovie;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen bounds of molecules (atoms, labels, charges) and the placement of the molecule whose bounds are set:
 * its scale and translation are put into the painter's transformations, so that it is centred on the screen or
 * starts at the corner.
 */
public class MoleculeBoundProvider {

    /** Half size of the box every atom takes, relative to the label font size. */
    private static final double ATOM_RADIUS = 0.5;

    private final MolPainterCommon common;
    private final MolPainterTransformations transformations;
    private final AtomLabeller labeller;
    private double scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
    private final Point2D corner = new Point2D.Double();
    private final Dimension screen = new Dimension();
    private boolean centralized;
    private MoleculeGraph molecule;
    /**
     * Screen bounds from the last placement; the rectangle is empty until a molecule with content
     * has been placed.
     */
    private Rectangle2D bounds = new Rectangle2D.Double();

    MoleculeBoundProvider(MolPainterCommon common, MolPainterTransformations transformations) {
        this.common = common;
        this.transformations = transformations;
        this.labeller = new AtomLabeller(common);
    }

    public void setScale(double scale) {
        this.scale = scale;
        // The scale is passed to the transformations before placing again, so the new bounds are
        // measured at the new scale.
        transformations.setScale(scale);
        updateBounds();
    }

    public void setCorner(Point2D corner) {
        this.corner.setLocation(corner);
        updateBounds();
    }

    public Point2D getCorner() {
        // A copy is returned, so callers cannot move the stored corner.
        return new Point2D.Double(corner.getX(), corner.getY());
    }

    public void setScreen(Dimension screen) {
        this.screen.setSize(screen);
    }

    public void setCentralized(boolean centralized) {
        this.centralized = centralized;
    }

    /**
     * Sets the molecule to place and places it.
     */
    public void setBoundsFor(MoleculeGraph mol, boolean inToolbar) {
        molecule = mol;
        updateBounds();
    }

    /**
     * Places the molecule again (after a change of scale or view): centred on the screen if centralized and the
     * screen is known, else with its upper left corner at the corner.
     */
    public void updateBounds() {
        // By operator precedence this reads: no molecule, or no atoms and also no document
        // objects. Either case clears the bounds without touching the translation.
        if (molecule == null || molecule.getGraphUnion().getAtomCount() == 0
                && (molecule.getDocument() == null || molecule.getDocument().isEmpty())) {
            bounds = new Rectangle2D.Double();
            return;
        }
        Rectangle2D b = getBoundsFor(molecule);
        double dx;
        double dy;
        // Centring needs a known screen size. For example, an 800×600 screen with a bounds centre
        // of (100, 50) gives dx = 300 and dy = 250.
        if (centralized && screen.width > 0 && screen.height > 0) {
            dx = screen.width / 2.0 - b.getCenterX();
            dy = screen.height / 2.0 - b.getCenterY();
        } else {
            // For example, with corner (10, 10) and bounds starting at (40, 25), dx = −30 and dy =
            // −15.
            dx = corner.getX() - b.getMinX();
            dy = corner.getY() - b.getMinY();
        }
        Point2D t = transformations.getTranslation();
        // The shift is added to the current translation because `b` was measured with that
        // translation already in effect.
        transformations.setTranslation(t.getX() + dx, t.getY() + dy);
        // The stored bounds are moved by the same shift instead of being measured again.
        bounds = new Rectangle2D.Double(b.getX() + dx, b.getY() + dy, b.getWidth(), b.getHeight());
    }

    public Rectangle2D getBounds() {
        return (Rectangle2D) bounds.clone();
    }

    /**
     * @return the largest scale at which the placed molecule fits the dimension
     */
    public double getMaxScaleFor(Dimension d) {
        if (bounds.getWidth() <= 0.0 || bounds.getHeight() <= 0.0) {
            return scale;
        }
        // The current scale is multiplied by the tighter of the two fit ratios. For example,
        // bounds of 200×100 at scale 1 in a 400×400 area give min(2, 4) = 2.
        return scale * Math.min(d.getWidth() / bounds.getWidth(), d.getHeight() / bounds.getHeight());
    }

    /**
     * @return minimum x, minimum y, maximum x and maximum y of the molecule's screen bounds
     */
    public double[] preCalcBounds(MoleculeGraph mol, boolean isSgroup) {
        Rectangle2D b = getBoundsFor(mol);
        return new double[]{b.getMinX(), b.getMinY(), b.getMaxX(), b.getMaxY()};
    }

    public Rectangle2D getBoundsFor(MoleculeGraph mol) {
        // Default settings count document objects, 3D rotation room and R-logic.
        return getSimpleBoundsFor(mol, new BoundCalculationSettings());
    }

    public Rectangle2D getBoundsWithoutRLogicFor(MoleculeGraph mol) {
        BoundCalculationSettings settings = new BoundCalculationSettings();
        settings.setCalcRlogic(false);
        return getSimpleBoundsFor(mol, settings);
    }

    /**
     * @return the screen bounds of the atoms of the molecule (a box of half the font size around each) with their
     * labels and charges
     */
    public Rectangle2D getSimpleBoundsFor(MoleculeGraph mol, BoundCalculationSettings settings) {
        MoleculeGraph union = mol.getGraphUnion();
        FontSettings fontSettings = common.getFontSettingsFor(scale, null);
        // For example, a 12-point label font gives each atom a 12×12 box.
        double atomRadius = ATOM_RADIUS * fontSettings.getFont().getSize2D();
        Rectangle2D b = null;
        // The labeller is shared and is reset and loaded with the molecule here, so concurrent
        // measurements must not interleave.
        synchronized (labeller) {
            labeller.reset();
            labeller.setMol(union);
            for (int i = 0; i < union.getAtomCount(); i++) {
                MolAtom atom = union.getAtom(i);
                DPoint3 p = atom.getLocation();
                // The atom location is transformed to screen coordinates before the box is built
                // around it.
                transformations.transform(p);
                Rectangle2D atomBounds = new Rectangle2D.Double(p.x - atomRadius, p.y - atomRadius, 2 * atomRadius,
                        2 * atomRadius);
                String label = labeller.createTheActuallyPaintedLabel(atom, transformations.getViewTransform());
                if (!label.isEmpty()) {
                    LabelPosition position = labeller.getLabelPosition(atom, transformations.getViewTransform());
                    TeXGraphics tg = TeXGraphicsFactory.getTeXGraphics(
                            new TeXGraphicsConfiguration(atom, label, fontSettings, position));
                    // Label bounds are taken at the atom's screen point, so a label can widen the
                    // box beyond the atom radius.
                    atomBounds.add(tg.getBounds2D(p.toPoint2D()));
                }
                if (atom.hasCharge()) {
                    double size = fontSettings.getSmallFont().getSize2D();
                    // This keeps room for the charge at the upper right. For example, a small font
                    // of 8.4 extends the box 12.6 to the right and 8.4 above.
                    atomBounds.add(atomBounds.getMaxX() + 1.5 * size, atomBounds.getMinY() - size);
                }
                if (b == null) {
                    b = atomBounds;
                } else {
                    b.add(atomBounds);
                }
            }
        }
        if (settings.isCalcDoc() && mol.getDocument() != null) {
            for (MObject object : mol.getDocument().getAllObjects()) {
                // Chemical structures and molecule movies are left out; each point of every other
                // object is added.
                if (!(object instanceof MChemicalStruct || object instanceof MMoleculeMovie)) {
                    for (int i = 0; i < object.getPointCount(); i++) {
                        Point2D p = transformations.transform(object.getPoint(i).getLocation());
                        if (b == null) {
                            b = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
                        } else {
                            b.add(p);
                        }
                    }
                }
            }
        }
        // Neither atoms nor document points were found.
        if (b == null) {
            return new Rectangle2D.Double();
        }
        if (settings.isEnlargeFor3dRot() && mol.getDim() == 3) {
            enlargeFor3dRotation(union, b);
        }
        if (settings.isCalcRlogic() && common.isRLogicVisible()) {
            // Only the bottom edge grows, by the height of the R-logic lines under the box.
            b.add(b.getMinX(), b.getMaxY() + new RLogicPainter(b, fontSettings).getHeight(mol));
        }
        return b;
    }

    private void enlargeFor3dRotation(MoleculeGraph mol, Rectangle2D b) {
        DPoint3 center = mol.calcCenter();
        double radius = 0.0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            // The radius is the largest model distance from the centre, so any rotation keeps
            // every atom inside the sphere.
            radius = Math.max(radius, mol.getAtom(i).getLocation().distance(center));
        }
        transformations.transform(center);
        // The model radius is turned into screen units by the transform scale, and the box is the
        // square around the transformed centre.
        double r = radius * transformations.getTransformScale();
        b.add(new Rectangle2D.Double(center.x - r, center.y - r, 2 * r, 2 * r));
    }

    /**
     * @return the extra label (map number, query properties, ...) placed at the upper right of the atom label
     */
    public List<ExtraLabelData> calculateExtraLabelsToPaint(MolAtom atom, String extraLabel, ColorCollection colors,
                                                            Rectangle2D labelBounds, FontSettings fontSettings,
                                                            double scale) {
        if (extraLabel.isEmpty()) {
            // An empty label yields an empty list rather than an empty text.
            return Collections.emptyList();
        }
        TeXGraphicsConfiguration config = new TeXGraphicsConfiguration(null, "\\small{" + extraLabel + "}",
                fontSettings, LabelPosition.CENTER);
        Rectangle2D textBounds = TeXGraphicsFactory.getTeXGraphics(config).getBounds2D(new Point2D.Double());
        // The text centre is placed so that its left edge starts 1 to the right of the label, a
        // quarter text height above its top. For example, label maxX 50, minY 20 and text 10×8
        // give (56, 18).
        Point2D location = new Point2D.Double(labelBounds.getMaxX() + textBounds.getWidth() / 2.0 + 1.0,
                labelBounds.getMinY() - textBounds.getHeight() / 4.0);
        Color color = colors.getForeground();
        List<ExtraLabelData> labels = new ArrayList<>();
        labels.add(new ExtraLabelData(config, location, color));
        return labels;
    }
}
