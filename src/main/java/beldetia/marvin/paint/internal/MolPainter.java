/*
 * Paints chemical documents and molecule graphs onto a Graphics2D, and converts points between
 * molecule and screen coordinates through one shared MolPainterTransformations object. The private
 * paintDocument drives the work. It picks the molecule graph to paint and recomputes per-atom
 * screen coordinates. It then builds a list of atoms, bonds, molecules and graphical objects,
 * z-sorts that list for 3D views, and paints it before drawing the aromatic rings, the graphical
 * objects and the no-structure labels. Scale, colors and the lazily cached font settings live in
 * PaintSettings, which the bond painter and the painter context built in the constructor also see.
 * Most methods that change the view lock on the MolPainterCommon instance. The class also draws
 * editing feedback such as move and rotation markers and selection corners, and multipage grids,
 * margins, headers and the selected page.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.FontType;
import beldetia.common.util.tex.shorttex.ShortTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXTokenExchanger;
import beldetia.core.util.GeomUtil;
import beldetia.marvin.logger.MarvinLogger;
import beldetia.marvin.modules.LonePairCalculator;
import beldetia.marvin.modules.Spacefill;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.AttachmentpointsAtomCollector;
import beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.SGroupAttachmentpointContext;
import beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.SGroupAttachmentpointContextBuilder;
import beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.paint.AttachmentPointPainter;
import beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.position.calculation.AttachmentPointPositionCalculator;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.ChargeContext;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.ChargeContextBuilder;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.state.ChargeStateChecker;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.paint.ChargePainter;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.paint.ChargeSignFactoryBuilder;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.StereoContext;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.StereoContextBuilder;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.calculation.position.StereoPainterAtomLabelPositionCalculator;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.calculation.state.StereoStateChecker;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.paint.StereoLabelProvider;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.paint.StereoPainter;
import beldetia.marvin.paint.internal.bond.BondPainter;
import beldetia.marvin.paint.internal.bond.BondPainterContext;
import beldetia.marvin.paint.internal.bounds.BoundCalculationSettings;
import beldetia.marvin.paint.internal.bounds.ExtraLabelData;
import beldetia.marvin.paint.internal.bounds.MoleculeBoundProvider;
import beldetia.marvin.paint.internal.bounds.MoleculeBoundProviderBuilder;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.graphics.mobject.MObjectPainter;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.SimpleTeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.paint.internal.util.GraphicsUtil;
import beldetia.marvin.paint.internal.util.clip.QuadTree;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MProp;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.PageSettings;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MElectronContainer;
import beldetia.struc.graphics.MMoleculeMovie;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.struc.prop.MDoubleArrayProp;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MolPainter implements Serializable, StringPainter {

  public static final String STAR_SYMBOL =
          new String(new char[]{'\u2217'});

  /**
   * Document property key under which the view rotation is kept as three Euler angles.
   * setRTransformFromDocument reads it and storeRTransformInDocument writes it.
   */
  private static final String VIEW_EULER_ANGLES = "viewEulerAngles";

  /**
   * Fill color placed behind an atom label in amino acid mode when the label belongs to an Sgroup
   * atom whose Sgroup still has free attachment points (see paintAtomLabel).
   */
  private final static Color COLOR_HIGHLIGHT = new Color(13677311);

  private static final long serialVersionUID = 6671219186650256734L;

  /**
   * Shared configuration holder. It is also the monitor that transformation, scale and font
   * changes synchronize on, so other painters using the same instance are serialized with this
   * one.
   */
  private final MolPainterCommon common;

  /**
   * Screen-space patches of atom labels, added by paintAtomLabel. In transparent mode
   * setExtraClips cuts them out of the clip so that drawing after the atoms cannot paint over
   * labels. The list is emptied by removeExtraClips and by the reinitialize callback that
   * paintDocument hands to the painter context.
   */
  private final ArrayList<java.awt.geom.Area> coveringLabels = new ArrayList<>();

  /**
   * Molecule-to-screen mapping. The same instance goes to the point calculator, the bound provider
   * and the painter context, so any view or scale change made here is seen by all of them without
   * re-creating anything.
   */
  private final MolPainterTransformations transformations = new MolPainterTransformations();

  /**
   * Cleared at the start of every element pass in paintAtomsBondsMoleculesObjects, so entries
   * never survive from one paint to the next.
   */
  private final Map<Integer, ArrayList<Integer>> ringBondIndexes = new HashMap<>();

  /**
   * Ball image source for ball-and-stick and spacefill styles. It is built lazily by spacefill
   * from the current background and magnification, and rebuilt on every such paint. Being
   * transient, it is null after deserialization until getBallImage or paintDocument creates it
   * again.
   */
  private transient Spacefill spacefiller;

  /**
   * Mirrors the last value given to setPaintWarning; the color collection switch happens there,
   * not here.
   */
  private boolean paintWarnings = false;

  /**
   * When true: atoms are listed before bonds, label text does not clear its background, and label
   * patches are clipped out once every atom has been painted.
   */
  private boolean isTransparent = false;

  /**
   * Drag bookkeeping for the rotation feedback. wasDragged marks that the current drag has
   * started. zPhi is the angle at that moment, so rotStr can show only the rotation made during
   * this drag.
   */
  private boolean wasDragged = false;
  private double zPhi;
  /**
   * Last rotateDirection seen by rot3dPic. A change of direction restarts the relative angle, and
   * the value goes back to 0 when the drag ends.
   */
  private int prevAxis;

  /**
   * Painter of the absolute stereo label.
   */
  private final AbsStereoPainter absStereoPainter;

  /**
   * Stateful label calculator shared by several passes. Callers reset it and call setMol before
   * asking about labels, because results depend on the molecule last set.
   */
  private final AtomLabeller atomLabeller;

  private final GraphicalPointCalculator graphicalPointCalculator;

  /**
   * Owns bounds, corner and its own copy of the scale. setScale keeps that copy equal to the scale
   * in paintSettings, and view changes call updateBounds on it.
   */
  private final MoleculeBoundProvider moleculeBoundProvider;

  /**
   * False means the next paintDocument aligns a name text box and then sets it back to true. Being
   * transient, it comes back false after deserialization, so the first paint after loading
   * realigns the box.
   */
  private transient boolean nameTextBoxAligned = true;

  private final StereoStateChecker stereoStateChecker;

  /**
   * Holds per-atom screen coordinates, the screen z range and the fog setting. recalcScreenCoords
   * must run in a paint before getScreenCoord, getMinScreenZ or getMaxScreenZ give current values.
   */
  private final PainterContext painterContext;

  /**
   * Scale, color collection and cached font settings. Setting the font settings to null makes the
   * next getFontSettings rebuild them for the current scale.
   */
  private final PaintSettings paintSettings;

  private final BondPainter bondPainter;

  /**
   * Construction order matters. The bound provider and paintSettings both start at the default
   * scale. The color collection is taken from common for a white background. The bond painter is
   * built last because its context needs the painter context, paintSettings and the point
   * calculator to exist already.
   */
  public MolPainter(MolPainterCommon common) {
    this.common = common;
    stereoStateChecker = new StereoStateChecker(common);
    absStereoPainter = new AbsStereoPainter(common, this);
    atomLabeller = new AtomLabeller(common);
    graphicalPointCalculator = new GraphicalPointCalculator(common, transformations);
    moleculeBoundProvider = new MoleculeBoundProviderBuilder()
            .withMolPainterCommon(common)
            .withTransformations(transformations)
            .build();
    moleculeBoundProvider.setScale(MolPainterCommon.DEFAULT_PAINT_SCALE);

    paintSettings = new PaintSettings(MolPainterCommon.DEFAULT_PAINT_SCALE);
    // The collection comes from common keyed by background color. setBackground and finalize give
    // it back with removeColorCollectionFromMap before it is dropped.
    paintSettings
        .setColors(common.reuseColorCollection(Color.white));

    painterContext = new PainterContext(common, transformations);
    bondPainter = createBondPainter(painterContext);
  }

  /**
   * The bond painter context wraps the same paintSettings and point calculator objects, so later
   * scale and color changes reach bond painting without re-creating the bond painter.
   */
  private BondPainter createBondPainter(PainterContext painterContext) {
    final BondPainterContext context = new BondPainterContext(painterContext, paintSettings, graphicalPointCalculator);
    return new BondPainter(context);
  }

  /**
   * Restores the default scale through setScale, which updates both paintSettings and the bound
   * provider. It then clears the view rotation and recomputes bounds. Cached fonts are not rebuilt
   * here.
   */
  public void resetMolPainter() {
    setScale(MolPainterCommon.DEFAULT_PAINT_SCALE);
    setIdentityTransform();
  }

  /**
   * The corner is stored only in the bound provider; getCorner and the multipage rectangle
   * calculation read it back from there.
   */
  public void setCorner(Point2D point) {
    moleculeBoundProvider.setCorner(point);
  }

  /**
   * Both coordinates are cast to int, which truncates toward zero. For example, a corner at (12.9,
   * -3.7) is returned as (12, -3).
   */
  public Point getCorner() {
    Point2D p2d = moleculeBoundProvider.getCorner();

    return new Point((int) p2d.getX(),
            (int) p2d.getY());
  }

  public double getAtomSize() {
    synchronized (common) {
      return common.getAtomSize();
    }
  }

  /**
   * Changes the atom size and then drops and rebuilds the cached font settings, all under the
   * shared lock, so no paint on another thread sees the new size with the old fonts.
   */
  public void setAtomSize(double atomSize) {
    synchronized (common) {
      common.setAtomSize(atomSize);
      resetFonts();
    }
  }

  /**
   * Line thickness is derived from the current scale by common, so it changes with every zoom.
   */
  private double getLineThickness() {
    synchronized (common) {
      return common.getLineThicknessForScale(getScale());
    }
  }

  /**
   * Rounds the thickness and keeps it at least one pixel. For example, 0.4 rounds to 0 and becomes
   * 1, while 2.6 becomes 3.
   */
  private int getLineThicknessAsInt() {
    int w = (int) Math.round(getLineThickness());

    return (w > 1) ? w : 1;
  }

  public double getScale() {
    return paintSettings.getScale();
  }

  /**
   * The only path that keeps both scale copies equal. It does not rebuild fonts; setRTransform
   * calls resetFonts itself after rescaling.
   */
  public void setScale(double scale) {
    paintSettings.setScale(scale);
    moleculeBoundProvider.setScale(scale);
  }

  public Color getBackground() {
    return paintSettings.getColors().getBackground();
  }

  /**
   * A null color, or one equal to the current background, is ignored. Otherwise the current
   * collection is first released from common's map, then a collection for the new color is
   * fetched, so the old one is not left registered.
   */
  public void setBackground(Color color) {
    boolean colorIsPresent = color != null;
    if (colorIsPresent) {
      Color backgroundColor = paintSettings.getColors().getBackground();
      boolean isNotTheSameAsTheBackgroundColor = !color.equals(backgroundColor);
      if (isNotTheSameAsTheBackgroundColor) {
        getCommon().removeColorCollectionFromMap(paintSettings.getColors());
        paintSettings
            .setColors(common.reuseColorCollection(color));
      }
    }
  }

  public Color getColor(MolAtom a, MDocument doc) {
    return common.getColor(a, doc, getColors());
  }

  /**
   * Shadow gray and the multipage colors below all depend on whether the current collection counts
   * as light. A light background gets the darker shade and vice versa.
   */
  private Color getShadowColor() {
    ColorCollection colorCollection = getColors();
    if (colorCollection.isLight()) {
      return ColorCollection.LIGHTBG_SHADOW_GRAY;
    }
    return ColorCollection.DARKBG_SHADOW_GRAY;
  }

  private Color getMultipageColor() {
    ColorCollection colorCollection = getColors();
    if (colorCollection.isLight()) {
      return Color.black;
    }
    return Color.white;
  }

  private Color getMultipageSelectionColor() {
    ColorCollection colorCollection = getColors();
    if (colorCollection.isLight()) {
      return Color.black;
    }
    return Color.white;
  }

  /**
   * Ball-and-stick multiplies the magnification by common's ball radius; other styles use it
   * unchanged. For example, a ball radius of 0.5 at scale 20 gives magnification 10 for
   * ball-and-stick and 20 for spacefill.
   */
  private void spacefill(double rawMagnification) {
    final RenderingStyle renderingStyle = RenderingStyle.get(common.getDispopts());
    final boolean isBallStick = renderingStyle.equals(RenderingStyle.BALLSTICK);

    double magnification = rawMagnification;
    if (isBallStick) {
      magnification = common.getBallRadius() * rawMagnification;
    }
    Color backgroundColor = getColors().getBackground();
    spacefiller = new Spacefill(backgroundColor, this, magnification);
  }

  /**
   * Creates the spacefiller on first use with the given magnification. Later calls reuse it even
   * if mag differs, until spacefill replaces it.
   */
  private Image getBallImage(MolAtom a,
                             MoleculeGraph molg,
                             double mag) {
    boolean thereIsNoSpacefiller = (spacefiller == null);
    if (thereIsNoSpacefiller) {
      spacefill(mag);
    }
    return spacefiller.getAtomImage(a, molg);
  }

  /**
   * Converts a screen pixel to molecule coordinates by the inverse view transform, starting from z
   * = 0, under the shared lock.
   */
  public DPoint3 calcMolP(int x, int y) {
    DPoint3 point = new DPoint3(x, y, 0.0);
    synchronized (common) {
      transformations.invTransform(point);
    }

    return point;
  }

  public void calcMolP(DPoint3 point) {
    synchronized (common) {
      transformations.invTransform(point);
    }
  }

  /**
   * Forward transform of the point in place. Unlike calcMolP it does not take the shared lock.
   */
  public void calcGP(DPoint3 point) {
    transformations.transform(point);
  }

  /**
   * mul is called on the given transform with the current view transform, and that same object is
   * then installed through setRTransform. The caller's transform therefore ends up holding the
   * composed view.
   */
  public void transform(CTransform3D transform, boolean rescale) {
    synchronized (common) {
      transform.mul(this.transformations.getViewTransform());
      setRTransform(transform, rescale);
    }
  }

  public MolPainterTransformations getTransformations() {
    return transformations;
  }

  public PaintSettings getPaintSettings() {
    return paintSettings;
  }

  /**
   * True when the view transform reports itself as 3D, i.e. the picture is rotated out of the
   * drawing plane.
   */
  public boolean isViewRotated() {
    return transformations.getViewTransform().is3d();
  }

  /**
   * Resets the view to identity and recomputes bounds, both under the shared lock so bounds never
   * reflect a half-changed view.
   */
  public void setIdentityTransform() {
    synchronized (common) {
      transformations.setViewTransformIdentity();
      moleculeBoundProvider.updateBounds();
    }
  }

  public void setRTransform(CTransform3D t) {
    setRTransform(t, false);
  }

  /**
   * With rescale, the scale carried by the new transform is taken out of the view transform and
   * moved into the painter scale, and fonts are rebuilt. For example, a painter scale of 20 with a
   * transform scale of 1.5 becomes 30. Without rescale the painter scale is untouched. Bounds are
   * recomputed in both cases.
   */
  private void setRTransform(CTransform3D transform, boolean rescale) {
    synchronized (common) {
      transformations.updateViewTransform(transform);

      double scale = 1.0;
      if (rescale) {
        scale = transform.getScale();
        transformations.rescaleViewTransform(scale);
      }
      if (rescale) {
        setScale(getScale() * scale);
        resetFonts();
      }

      moleculeBoundProvider.updateBounds();
    }
  }

  /**
   * Only a double-array property is used. Its first three entries are taken as psi, theta and phi.
   * Any other property type, or no property, leaves the view unchanged.
   */
  public void setRTransformFromDocument(MDocument document) {
    final MProp viewEulerAngles = document.properties().get(VIEW_EULER_ANGLES);
    final boolean viewEulerAnglesPresent = viewEulerAngles != null;
    if (viewEulerAnglesPresent && viewEulerAngles instanceof MDoubleArrayProp) {
      CTransform3D transform = new CTransform3D();

      MDoubleArrayProp eulerAngles = (MDoubleArrayProp) viewEulerAngles;
      double[] x = eulerAngles.getDoubleArray();

      final double psi = x[0];
      final double theta = x[1];
      final double phi = x[2];

      transform.setEuler(psi, theta, phi);

      setRTransform(transform);
    }
  }

  /**
   * Angles are saved only for a 3D main graph and only when the sum of their squares exceeds
   * 1e-18. Otherwise null is written under the key. For example, angles (0, 0, 0) store null,
   * while (0.1, 0, 0) gives 0.01 and is stored.
   */
  public void storeRTransformInDocument(MDocument document) {
    Object viewEulerAngles = null;

    final MoleculeGraph mainMoleculeGraph = document.getMainMoleculeGraph();
    final boolean isThreeDimension = (mainMoleculeGraph.getDim() == 3);
    if (isThreeDimension) {
      MolPainterTransformations transformations = getTransformations();
      CTransform3D viewTransform = transformations.getViewTransform();
      double[] euler = viewTransform.getEuler();

      if (euler[0]*euler[0] + euler[1]*euler[1] + euler[2]*euler[2] > 1e-18) {
        viewEulerAngles = euler;
      }
    }
    document.properties().setObject(VIEW_EULER_ANGLES, viewEulerAngles);
  }

  /**
   * Paints the whole document, taking the main molecule graph from its objects.
   */
  public void paintDocument(Graphics2D g,
                            MDocument doc)
          throws SecurityException {
    paintDocument(g, doc, null);
  }

  /**
   * Paints one graph within the document it belongs to; that graph is used instead of the
   * document's main one.
   */
  public void paintMolecule(Graphics2D g, MoleculeGraph molg) throws SecurityException {
    paintDocument(g, molg.getDocument(), molg);
  }

  /**
   * Decides how many lone pairs to paint and, when anything is needed, sets the fogged atom color
   * and calls the lone pair calculator. The count comes from the graph when both the visibility
   * bit and the automatic-calculation bit are set, and from the atom's electron property when only
   * the visibility bit is set; otherwise it stays 0. This method also resets the shared labeller
   * and points it at moleculeGraph.
   */
  private void calculateLonePairs(Graphics2D graphics,
                                  MDocument document,
                                  MoleculeGraph moleculeGraph,
                                  MolAtom atom,
                                  Area atomLabelArea,
                                  Area chargeSignArea) {
    final int displayOptions = common.getDispopts();
    final boolean isLonePairVisible = (displayOptions & 0x1000000) != 0;
    final boolean lonePairAutocalculation = (displayOptions & 0x8000000) != 0;
    atomLabeller.reset();
    atomLabeller.setMol(moleculeGraph);
    int atomIndex = moleculeGraph.indexOf(atom);
    int labelVisibility = atomLabeller.getLabelVisibility(atom);
    boolean hydrogensAreVisible = (labelVisibility & AtomLabeller.H_VISIBLE) != 0;
    boolean isLonePairPainterNeeded = false;
    int lonePairCount = 0;
    if (isLonePairVisible && lonePairAutocalculation) {
      lonePairCount = moleculeGraph.getLonePairCount(atomIndex);
    }
    if (!lonePairAutocalculation && isLonePairVisible) {
      lonePairCount = atom.getElectronProp();
    }

    // Negative counts are normalized: -1 becomes one lone pair, and any other negative value
    // becomes none. For example, -2 gives 0.
    if (lonePairCount < 0) {
      if (lonePairCount == -1) {
        lonePairCount = 1;
      } else {
        lonePairCount = 0;
      }
    }

    // Painting is needed for a positive count, any nonzero radical value, or any lone-pair
    // electron container attached to the atom, even when the count is 0.
    if (lonePairCount > 0 ||
        atom.getRadicalValue().getIntValue() != 0 ||
        MElectronContainer.collectLonePairContainersOfAtom(atom).size() > 0) {
      isLonePairPainterNeeded = true;
    }

    // Calculating lone pairs only if it is needed
    if (isLonePairPainterNeeded) {
      final Color color = getColor(atom, document);
      setColor(graphics, color, atomIndex);
      calcLonePairsAndRadicals(graphics, atom, lonePairCount, hydrogensAreVisible,
              atomLabelArea, chargeSignArea);
    }
  }

  /**
   * Applies fog according to where the atom's screen z lies between the minimum and maximum screen
   * z of the current paint, blended toward the background by the context's fog factor. It needs
   * recalcScreenCoords and setZInterval to have run.
   */
  private void setColor(Graphics2D graphics, Color color, int atomIndex) {
    final Color backgroundColor = getBackground();
    final DPoint3 screenCoord = painterContext.getScreenCoord(atomIndex);
    final double fogFactor = painterContext.getFogFactor();
    GraphicsUtil.setColor(graphics, color, backgroundColor, screenCoord.z, getMinScreenZ(), getMaxScreenZ(), fogFactor);
  }

  private double getMinScreenZ() {
    return painterContext.getMinScreenZ();
  }

  private double getMaxScreenZ() {
    return painterContext.getMaxScreenZ();
  }

  /**
   * Painting order: background, name box alignment, font caching, ball images, Sgroup shadows and
   * checker marks, screen coordinates and fog, the element list (z-sorted in 3D), then aromatic
   * rings, graphical objects and no-structure labels. Font and background are restored at the end.
   * Shadows come before the elements so that atoms and bonds are drawn on top of them.
   */
  private void paintDocument(Graphics2D graphics,
                             MDocument document,
                             MoleculeGraph moleculeGraph) throws SecurityException {
    GraphicsUtil.setAntialias(graphics, true);

    // Saved so the caller's Graphics2D gets its own background back at the end.
    Color oldBackgroundColor = graphics.getBackground();
    Color backgroundColor = getBackground();
    final boolean backgroundColorIsPresent = (backgroundColor != null);
    // In transparent mode the graphics background is left as the caller set it, so label clearing
    // that uses g.getBackground does not paint the painter's color.
    if (backgroundColorIsPresent && !isTransparent()) {
      graphics.setBackground(backgroundColor);
    }

    // Aligns the name text box before anything is drawn, so the box geometry that paintMObjects
    // draws is already current.
    alignNameTextBox(graphics, document);

    // An explicitly passed graph wins. Otherwise the graph comes from getMainMoleculeGraph, which
    // prefers the last non-empty chemical structure or movie frame.
    final MoleculeGraph mainMoleculeGraph = moleculeGraph == null ?
            getMainMoleculeGraph(document) : moleculeGraph;

    Font originalFont = graphics.getFont();
    getFontSettings(graphics); // made here for the atoms and the graphics objects alike
    int displayOptions = common.getDispopts();
    final RenderingStyle renderingStyle = RenderingStyle.get(displayOptions);
    // The incipient bond list is consumed. Each molecule-level fillObjectArray removes the entries
    // whose first atom it contains, and the document-level fill then appends whatever is left.
    List<MolAtom[]> incipientBonds = null;
    if (document != null) {
      incipientBonds = findIncipientBonds(document);
    }
    // The ball image source is rebuilt on each ball-and-stick or spacefill paint so that it uses
    // the current scale and background.
    if (renderingStyle == RenderingStyle.BALLSTICK || renderingStyle == RenderingStyle.SPACEFILL) {
      spacefill(getScale());
    }

    bondPainter.calculateAtropInformation(mainMoleculeGraph);

    boolean isRgroupsEnabled = (displayOptions & 0x4000000) != 0;
    final boolean isRgMoleculeGraphIfacePresent = (mainMoleculeGraph instanceof RgMoleculeGraphIface);

    MoleculeGraph umol;
    MDocument paintDocument;
    // With R-groups disabled, only the root graph is painted and its own document is used for
    // colors and checker marks. Otherwise the graph union, which includes R-group members, is
    // painted with the given document.
    if (isRgMoleculeGraphIfacePresent && !isRgroupsEnabled) {
      // this is how we avoid multiplied atoms if the R-groups are disabled
      umol = ((RgMoleculeGraphIface) mainMoleculeGraph).getRootG();
      paintDocument = umol.getParent().getDocument();
    } else {
      umol = mainMoleculeGraph.getGraphUnion();
      paintDocument = document;
    }

    if (mainMoleculeGraph instanceof Molecule) {
      Molecule mm = (Molecule) mainMoleculeGraph;
      if (mm.getSgroupCount() > 0) {
        paintSgroupShadow(graphics, mm);
      }
    }
    if (paintDocument != null) {
      paintCheckerReport(graphics, paintDocument);
    }

    // The painter context calls reinitialize when it recomputes its coordinates; dropping the old
    // label patches then keeps setExtraClips from clipping at stale positions.
    CoveringLabelCallback callback = new CoveringLabelCallback() {
      @Override
      public void reinitialize() {
        MolPainter.this.coveringLabels.clear();
      }
    };
    // Must come before the fog decision, setZInterval and every getScreenCoord lookup below; these
    // read values it produces.
    final boolean isReal3D = painterContext.recalcScreenCoords(umol, callback);

    final boolean isThreeDimension = (mainMoleculeGraph.getDim() == 3);
    final double zValueDifference = Math.abs(getMinScreenZ() - getMaxScreenZ());

    CTransform3D viewTransform = transformations.getViewTransform();
    // Fog is applied for a real 3D molecule, or for a rotated view whose screen z spread exceeds
    // 3. For example, a 2D molecule rotated so that z spans 5 gets fog, while a span of 2 does
    // not.
    final boolean applyFog = (isThreeDimension && isReal3D) ||
            (zValueDifference > 3.0 && viewTransform.is3d());
    painterContext.setApplyFog(applyFog);

    // Painted as 3D when the molecule is 3D, the style is ball-and-stick, or the view is rotated.
    // See getDim.
    boolean is3d = getDim(mainMoleculeGraph,
            displayOptions) == 3;

    painterContext.setZInterval();

    List<Object> objects = new LinkedList<>();
    final boolean documentIsNotPresent = (document == null);
    if (documentIsNotPresent) {
      fillObjectArray(objects, mainMoleculeGraph, null);
    } else {
      fillObjectArray(objects, document, incipientBonds);
    }

    // Reorders the list by screen depth using the current screen coordinates and transform matrix,
    // so nearer items are painted after farther ones.
    if (is3d) {
      objects = common.zsort(umol,
              painterContext.getScreenCoords(),
              objects,
              transformations.getTransformMatrix());
    }

    // Without a document the list contains no MoleculeGraph entries, so R-group, Sgroup, reaction
    // decorations and bond labels are painted here. With a document they are painted when the
    // element pass reaches each molecule entry.
    if (documentIsNotPresent) {
      paintRgSgRxn(graphics, mainMoleculeGraph);
      bondPainter.paintBondLabels(graphics, mainMoleculeGraph);
    }

    // prepare aromatic ring painter variables
    bondPainter.prepareAromaticRingPainter(mainMoleculeGraph);

    // Atoms, bonds and molecule decorations are painted in list order. In 3D this is the z-sorted
    // order.
    paintAtomsBondsMoleculesObjects(graphics, objects, umol, mainMoleculeGraph, paintDocument);

    // refill the objects in document order (not z-sorted) for the graphical objects
    objects = new LinkedList<>();
    if (documentIsNotPresent) {
      fillObjectArray(objects, mainMoleculeGraph, null);
    } else {
      fillObjectArray(objects, document, incipientBonds);
    }

    // Aromatic ring marks were prepared before the element pass and are drawn after it, so they
    // lie above the bonds.
    bondPainter.paintAromaticRings(graphics);
    paintMObjects(graphics, paintDocument, objects);
    if (paintDocument != null) {
      paintNoStructures(graphics, paintDocument);
    }

    graphics.setFont(originalFont);
    graphics.setBackground(oldBackgroundColor);
  }

  /**
   * Each no-structure label is drawn centered on its transformed location, in a fixed gray, using
   * the painter's current font settings.
   */
  private void paintNoStructures(Graphics2D g, MDocument pntdoc) {
    java.util.List<NoStructure> noStructureLabels = NoStructure.getAllFromDocument(pntdoc);

    if (noStructureLabels != null) {
      for (NoStructure noStructureLabel : noStructureLabels) {
        DPoint3 loc = noStructureLabel.getLocation();
        Point p = getGraphicalIntCoordinates(loc.x, loc.y, loc.z);
        TeXGraphicsConfiguration conf = new TeXGraphicsConfiguration(null,
                noStructureLabel.getLabel(),
                getFontSettings(g),
                LabelPosition.CENTER);
        TeXGraphics graphics = TeXGraphicsFactory.getTeXGraphics(conf);
        graphics.paintComponent(p, g, new Color(104, 104, 104), null);
      }
    }
  }

  /**
   * Markers for R-group attachment atoms. Order -1 gets a wavy line crossing the atom itself. A
   * positive order on an atom that has at least one bond gets a wavy line across that bond. Other
   * atoms are skipped.
   */
  private void paintAttachmentShadow(Graphics2D g, MoleculeGraph molecule, MDocument doc) {
    MolAtom[] atoms = molecule.getAtomArray();
    for (MolAtom atom : atoms) {
      if (atom.getAtno() == MolAtom.RGROUP_ATTACHMENT && atom.getRgroupAttachmentPointOrder() == -1) {
        paintAttachmentPointInHand(g, atom);
      } else if (atom.getAtno() == MolAtom.RGROUP_ATTACHMENT && atom.getRgroupAttachmentPointOrder() > 0 && atom.getBondCount() > 0) {
        paintAttachmentPointOnCanvas(g, doc, atom);
      }
    }
  }

  /**
   * The marker sits on the first bond, 0.65 units from the attachment atom: the dividing ratio is
   * 0.65 divided by the bond length. For example, a bond length of 1.3 gives a ratio of 0.5, the
   * bond midpoint. Two getNextDirection results at π/2 with opposite signs give the wavy line
   * ends, and a third, at a different angle, places the order badge.
   */
  private void paintAttachmentPointOnCanvas(Graphics2D g, MDocument doc, MolAtom atom) {
    final MolBond bond = atom.getBond(0);

    DPoint3 endPoint1 = atom.getLocation();
    DPoint3 endPoint2 = bond.getOtherAtom(atom).getLocation();

    double distance = endPoint2.distance(atom.getLocation());
    DPoint3 p1 = GeomUtil.calcDividingPoint(atom.getLocation(), endPoint2, 0.65 / distance);

    float coords1[] = GeomUtil.getNextDirection(endPoint1, p1, 1, 1, Math.PI / 2.0);
    float coords2[] = GeomUtil.getNextDirection(endPoint1, p1, 1, -1, Math.PI / 2.0);
    float coords3[] = GeomUtil.getNextDirection(endPoint1, p1, 1, -1, 0.7479982508547126);
    Point e1 = getGraphicalIntCoordinates(coords1[0], coords1[1], 0.0);
    Point e2 = getGraphicalIntCoordinates(coords2[0], coords2[1], 0.0);

    g.setColor(getColor(atom, doc));

    LinePainter lpainter = createDefaultLinePainter();
    // Selection overrides the atom color for the wavy line, but the order badge below uses its own
    // fixed colors.
    if (atom.isSelected()) {
      g.setColor(paintSettings.getColors().getSelectionColor());
    }
    lpainter.paintWavyLine(g, e1, e2);
    // The order badge is drawn only for orders above 1, so a single attachment point shows just
    // the wavy line.
    if (atom.getRgroupAttachmentPointOrder() > 1) {
      DPoint3 e3 = new DPoint3(coords3[0], coords3[1], 0.0);
      transformations.transform(e3);

      paintOrderSymbol(g, atom.getRgroupAttachmentPointOrder(), new Color(0xC7E3FF), Color.LIGHT_GRAY, Color.BLACK, e3);
    }
  }

  /**
   * Transforms a molecule point and rounds each screen coordinate to the nearest pixel, under the
   * shared lock.
   */
  private Point getGraphicalIntCoordinates(double x, double y, double z) {
    synchronized (common) {
      DPoint3 dpoint3 = new DPoint3(x, y, z);
      transformations.transform(dpoint3);
      return new Point((int) Math.round(dpoint3.x), (int) Math.round(dpoint3.y));
    }
  }

  private void paintAttachmentPointInHand(Graphics2D g, MolAtom atom) {
    DPoint3 location = atom.getLocation();

    final double dpi = 1.0; // each end one unit from the atom, as the marker on the canvas
    final double diff = dpi * Math.cos(Math.PI / 4.0);

    final DPoint3 endPoint1 = new DPoint3(location.x + diff, location.y + diff, location.z);
    final DPoint3 endPoint2 = new DPoint3(location.x - diff, location.y - diff, location.z);

    // Unlike getGraphicalIntCoordinates, these ends are truncated to int rather than rounded.
    transformations.transform(endPoint1);
    transformations.transform(endPoint2);

    g.setColor(Color.BLACK);
    createDefaultLinePainter().paintWavyLine(g, new Point((int) endPoint1.x, (int) endPoint1.y),
            new Point((int) endPoint2.x, (int) endPoint2.y));
  }

  /**
   * Scans all objects and keeps the last non-empty graph, or the first graph found if all are
   * empty; returns null if there are none. For example, [empty A, non-empty B, empty C] returns B:
   * A is taken first because main is null, B replaces it, and C is empty so B stays.
   */
  private static MoleculeGraph getMainMoleculeGraph(MDocument doc) {
    int n = doc.getObjectCount();
    MoleculeGraph main = null;

    for (int j = 0; j < n; j++) {
      MObject o = doc.getObject(j);

      if (o instanceof MChemicalStruct) {
        MChemicalStruct mcs = (MChemicalStruct) o;
        MoleculeGraph molg = mcs.getMoleculeGraph();

        if (main == null || !molg.isEmpty()) {
          main = molg;
        }
      } else if (o instanceof MMoleculeMovie) {
        MMoleculeMovie mmm = (MMoleculeMovie) o;
        MoleculeGraph molg = mmm.getCurrentMolecule();

        if (main == null || !molg.isEmpty()) {
          main = molg;
        }
      }
    }

    return main;
  }

  /**
   * Draws per-molecule decorations under the shared lock: R-group labels and logic, absolute
   * stereo labels, Sgroup brackets and data, and registry strings. For an R-group graph whose root
   * is a reaction, the reaction is used for the absolute label below.
   */
  private void paintRgSgRxn(Graphics2D g,
                            MoleculeGraph molg) throws SecurityException {
    final ColorCollection colors = getColors();
    synchronized (common) {
      RxnMolecule rxmol = null;
      RgMoleculeGraphIface rgmol = null;
      if (molg instanceof RxnMolecule) {
        rxmol = (RxnMolecule) molg;
      } else if (molg instanceof RgMoleculeGraphIface) {
        rgmol = (RgMoleculeGraphIface) molg;

        g.setFont(getFontSettings(g).getBoldFont());
        g.setColor(colors.getForeground());

        // For an R-group graph the absolute stereo label is shown here regardless of
        // isAbsLabelVisible.
        absStereoPainter.showAbsStereoLabel(getFontSettings(g),
                g, molg, moleculeBoundProvider);
        if (common.isRgDefinitionVisible()) {
          showRgroupLabels(g, rgmol);
        }

        final MoleculeGraph m = rgmol.getRootG();

        if (m instanceof RxnMolecule) {
          rxmol = (RxnMolecule) m;
        }

        if (common.isRLogicVisible()) {
          new RLogicPainter(getBoundsWithoutRLogicFor(molg), getFontSettings(g)).showRLogic(g, molg);
        }
      }

      // With absolute labels enabled, a reaction (direct or the R-group root) gets its label. A
      // plain graph gets one only when it is marked absolute stereo; R-group graphs are skipped
      // here because they were handled above.
      if (common.isAbsLabelVisible()) {
        g.setFont(getFontSettings(g).getBoldFont());
        g.setColor(colors.getForeground());

        if (rxmol != null) {
          absStereoPainter.showAbsStereoLabel(getFontSettings(g),
                  g, rxmol, moleculeBoundProvider);
        } else if (rgmol == null && molg.isAbsStereo()) {
          absStereoPainter.showAbsStereoLabel(getFontSettings(g),
                  g, molg, moleculeBoundProvider);
        }
      }

      if (molg instanceof Molecule) {
        Molecule mm = (Molecule) molg;

        if (mm instanceof RgMolecule) {
          RgMolecule rmm = (RgMolecule) mm;

          if (common.isRgDefinitionVisible()) {
            // Member brackets are painted only when R-group definitions are visible, walking
            // groups and members from the last to the first.
            for (int i = rmm.getRgroupCount() - 1; i >= 0; i--) {
              for (int j = rmm.getRgroupMemberCount(i) - 1; j >= 0; j--) {
                MoleculeGraph mg = rmm.getRgroupMemberG(i, j);

                if (mg instanceof Molecule) {
                  Molecule molecule = (Molecule) mg;

                  if (molecule.getSgroupCount() >= 0) {
                    paintSgroupBrackets(g, molecule);
                  }
                }
              }
            }
          }

          if (rmm.getRoot().getSgroupCount() >= 0) {
            paintSgroupBrackets(g, rmm.getRoot());
          }
        } else if (mm.getSgroupCount() > 0) {
          paintSgroupBrackets(g, mm);
        }

        // Registry strings are drawn one per line at the left edge, baseline ascent plus i line
        // heights. For example, ascent 10 and height 14 put baselines at 10, 24 and 38.
        String[] s = MoleculePaintingUtil.decodeRegno(mm);

        if (s != null) {
          g.setColor(colors.getForeground());
          g.setFont(getFontSettings(g).getFont());

          for (int i = 0; i < s.length; i++) {
            int ascent = (int) getFontSettings(g).getAscent(s[i],
                    FontType.Normal);
            int fh = (int) getFontSettings(g).getHeight(s[i],
                    FontType.Normal);
            drawString(g, s[i], 0, ascent + (i * fh));
          }
        }
      }
    }
  }

  /**
   * For each R-group, finds the leftmost screen x over its members' bounds and the mean
   * transformed y of their centers, then right-aligns "label = " against that x. For example,
   * member centers at y 100 and 140 give y 120, and with minimum x 200 and text width 30 the text
   * starts at 170. Groups without members get no label.
   */
  private void showRgroupLabels(Graphics2D g,
                                RgMoleculeGraphIface rgmol) {
    int ng = rgmol.getRgroupCount();

    for (int i = 0; i < ng; i++) {
      int minx = Integer.MAX_VALUE, nmembers = rgmol.getRgroupMemberCount(i);
      double centery = 0.0;

      for (int j = 0; j < nmembers; j++) {
        MoleculeGraph rgroup = rgmol.getRgroupMemberG(i, j);
        Rectangle r = getBoundsWithoutRLogicFor(rgroup).getBounds();

        if (r.x < minx) {
          minx = r.x;
        }

        DPoint3 p = rgroup.calcCenter();
        transformations.transform(p);
        centery += p.y;
      }

      if (nmembers > 0) {
        centery /= nmembers;

        String s = rgmol.getRgroupDisplayLabel(i) + " = ";
        int w = (int) getFontSettings(g).getBounds(s,
                FontType.Bold).getWidth();

        drawString(g, s,
                minx - w,
                (int) Math.round(centery +
                        getFontSettings(g).getDescent(s, FontType.Bold)));
      }
    }
  }

  /**
   * Document-level list building. For each chemical structure or current movie frame, the graph's
   * own elements are listed and then the graph entry itself; in transparent mode the graph entry
   * comes first. Other objects are added only when visible. Incipient bonds not claimed by any
   * molecule are appended at the end.
   */
  private void fillObjectArray(List<Object> objs,
                               MDocument doc,
                               List<MolAtom[]> allIncipientBonds) {
    for (MObject o : doc.getAllObjects()) {
      if (o instanceof MChemicalStruct) {
        final MChemicalStruct mcs = (MChemicalStruct) o;
        final MoleculeGraph molg = mcs.getMoleculeGraph();

        if (isTransparent()) {
          objs.add(molg);
          fillObjectArray(objs, molg, allIncipientBonds);
        } else {
          fillObjectArray(objs, molg, allIncipientBonds);
          objs.add(molg);
        }
      } else if (o instanceof MMoleculeMovie) {
        final MMoleculeMovie mmm = (MMoleculeMovie) o;
        final MoleculeGraph molg = mmm.getCurrentMolecule();

        if (isTransparent()) {
          objs.add(molg);
          fillObjectArray(objs, molg, allIncipientBonds);
        } else {
          fillObjectArray(objs, molg, allIncipientBonds);
          objs.add(molg);
        }
      } else if (common.isVisibleObject(o, doc)) {
        objs.add(o);
      }
    }

    if (allIncipientBonds != null) {
      for (MolAtom[] allIncipientBond : allIncipientBonds) {
        objs.add(allIncipientBond);
      }
    }
  }

  /**
   * Only atoms whose set sequence is visible are listed.
   */
  private void fillAtoms(MoleculeGraph umol, List<Object> objs) {
    int na = umol.getAtomCount();

    for (int i = 0; i < na; i++) {
      MolAtom a = umol.getAtom(i);

      if (common.isSetVisible(a.getSetSeq())) {
        objs.add(a);
      }
    }
  }

  /**
   * Lists one graph's elements. In opaque mode bonds come before atoms, so atom labels with
   * cleared backgrounds are painted over bond ends. In transparent mode atoms come first. The
   * spacefill style lists no bonds. A bond or incipient bond is listed only when both its atoms'
   * sets are visible.
   */
  private void fillObjectArray(List<Object> objs,
                               MoleculeGraph molg,
                               List<MolAtom[]> allIncipientBonds) {
    final int dispopts = common.getDispopts();
    final RenderingStyle style = RenderingStyle.get(dispopts);

    int enableRgroups = dispopts & 0x4000000;

    MoleculeGraph umol;
    // Same rule as in paintDocument: with R-groups disabled only the root is listed, so atoms are
    // not repeated through the R-group members.
    if ((molg instanceof RgMoleculeGraphIface) &&
            enableRgroups == 0) {
      // this is how we avoid multiplied atoms if the R-groups are disabled
      umol = ((RgMoleculeGraphIface) molg).getRootG();
    } else {
      umol = molg.getGraphUnion();
    }

    if (isTransparent()) {
      fillAtoms(umol, objs);
    }

    int nb = style.equals(RenderingStyle.SPACEFILL) ? 0 : umol.getBondCount();
    for (int i = 0; i < nb; i++) {
      MolBond b = umol.getBond(i);
      int g1 = b.getAtom1().getSetSeq();
      int g2 = b.getAtom2().getSetSeq();

      if (common.isSetVisible(g1) && common.isSetVisible(g2)) {
        objs.add(umol.getBond(i));
      }
    }

    // Takes this graph's incipient bonds out of the shared list. They are then added from last to
    // first.
    List<MolAtom[]> incb = findIncipientBondsInMol(allIncipientBonds, molg);

    if (incb != null) {
      for (int i = incb.size() - 1; i >= 0; i--) {
        MolAtom[] atoms = incb.get(i);

        int g1 = atoms[0].getSetSeq();
        int g2 = atoms[1].getSetSeq();

        if (common.isSetVisible(g1) && common.isSetVisible(g2)) {
          objs.add(atoms);
        }
      }
    }

    if (!isTransparent()) {
      fillAtoms(umol, objs);
    }
  }

  /**
   * Draws the page grid: columnCount+1 vertical and rowCount+1 horizontal lines across the whole
   * grid. For example, two columns of width 10 from x 0 give vertical lines at 0, 10 and 20.
   * Nothing is drawn for a null document or a disabled multipage setting, although the color is
   * already set by then.
   */
  public void paintMultipage(Graphics2D g, MDocument doc) {
    DPoint3 p1 = new DPoint3();
    DPoint3 p2 = new DPoint3();
    g.setColor(getMultipageColor());
    if (doc == null || (doc.getPageSettings() != null && !doc.getPageSettings().isMultiPageEnabled())) {
      return;
    }
    PageSettings ps = doc.getPageSettings();
    for (int i = 0; i < ps.getColumnCount() + 1; i++) {
      p1.x = ps.getUpperLeftPoint().x + i * ps.getWidth();
      p1.y = ps.getUpperLeftPoint().y;
      p1.z = ps.getUpperLeftPoint().z;
      p2.x = ps.getUpperLeftPoint().x + i * ps.getWidth();
      p2.y = ps.getUpperLeftPoint().y + ps.getHeight() * ps.getRowCount();
      p2.z = ps.getUpperLeftPoint().z;
      transformations.transform(p1);
      transformations.transform(p2);
      // Transformed coordinates are rounded up to whole pixels with Math.ceil.
      g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
    }
    for (int i = 0; i < ps.getRowCount() + 1; i++) {
      p1.x = ps.getUpperLeftPoint().x;
      p1.y = ps.getUpperLeftPoint().y + i * ps.getHeight();
      p1.z = ps.getUpperLeftPoint().z;
      p2.x = ps.getUpperLeftPoint().x + ps.getWidth() * ps.getColumnCount();
      p2.y = ps.getUpperLeftPoint().y + i * ps.getHeight();
      p2.z = ps.getUpperLeftPoint().z;
      transformations.transform(p1);
      transformations.transform(p2);
      g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
    }

    paintMargin(g, ps);
    paintSelectedPage(g, doc);
  }

  /**
   * For each page, draws the rectangle inset by the four margins. For example, column 1 with page
   * width 100 and left margin 5 starts at x 105 relative to the grid's upper left.
   */
  private void paintMargin(Graphics2D g, PageSettings ps) {

    final DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
    transformations.transform(upperLeft);
    DPoint3 p1 = ps.getUpperLeftPoint().clone(),
            p2 = ps.getUpperLeftPoint().clone(),
            p3 = ps.getUpperLeftPoint().clone(),
            p4 = ps.getUpperLeftPoint().clone();

    for (int column = 0; column < ps.getColumnCount(); column++) {
      for (int row = 0; row < ps.getRowCount(); row++) {
        p1.x = ps.getUpperLeftPoint().x + column * ps.getWidth() + ps.getLeftMargin();
        p1.y = ps.getUpperLeftPoint().y + row * ps.getHeight() + ps.getTopMargin();

        p2.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth() - ps.getRightMargin();
        p2.y = ps.getUpperLeftPoint().y + row * ps.getHeight() + ps.getTopMargin();

        p3.x = ps.getUpperLeftPoint().x + column * ps.getWidth() + ps.getLeftMargin();
        p3.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight() - ps.getBottomMargin();

        p4.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth() - ps.getRightMargin();
        p4.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight() - ps.getBottomMargin();

        p1.z = p2.z = p3.z = p4.z = ps.getUpperLeftPoint().z;
        transformations.transform(p1);
        transformations.transform(p2);
        transformations.transform(p3);
        transformations.transform(p4);


        g.setColor(getCommon().getMultipageMarginColor());
        g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
        g.drawLine((int) Math.ceil(p2.x), (int) Math.ceil(p2.y), (int) Math.ceil(p4.x), (int) Math.ceil(p4.y));
        g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p3.x), (int) Math.ceil(p3.y));
        g.drawLine((int) Math.ceil(p3.x), (int) Math.ceil(p3.y), (int) Math.ceil(p4.x), (int) Math.ceil(p4.y));
      }
    }
  }

  /**
   * The selected index maps to column = index % columns and row = index / columns. For example,
   * page 5 with 3 columns is column 2, row 1. Each edge is drawn twice, the second line one pixel
   * toward the inside, giving a two-pixel frame.
   */
  private void paintSelectedPage(Graphics2D g, MDocument doc) {
    DPoint3 p1 = new DPoint3();
    DPoint3 p2 = new DPoint3();
    PageSettings ps = doc.getPageSettings();
    g.setColor(getMultipageSelectionColor());
    final int column = ps.getSelectedPage() % ps.getColumnCount();
    final int row = ps.getSelectedPage() / ps.getColumnCount();

    // the TOP
    p1.x = ps.getUpperLeftPoint().x + column * ps.getWidth();
    p1.y = ps.getUpperLeftPoint().y + row * ps.getHeight();
    p2.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth();
    p2.y = ps.getUpperLeftPoint().y + row * ps.getHeight();
    p1.z = p2.z = ps.getUpperLeftPoint().z;
    transformations.transform(p1);
    transformations.transform(p2);
    g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
    g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y) + 1, (int) Math.ceil(p2.x), (int) Math.ceil(p2.y) + 1);

    // right
    p1.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth();
    p1.y = ps.getUpperLeftPoint().y + row * ps.getHeight();
    p2.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth();
    p2.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight();
    p1.z = p2.z = ps.getUpperLeftPoint().z;
    transformations.transform(p1);
    transformations.transform(p2);
    g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
    g.drawLine((int) Math.ceil(p1.x) - 1, (int) Math.ceil(p1.y), (int) Math.ceil(p2.x) - 1, (int) Math.ceil(p2.y));

    // the BOTTOM
    p1.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth();
    p1.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight();
    p2.x = ps.getUpperLeftPoint().x + column * ps.getWidth();
    p2.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight();
    p1.z = p2.z = ps.getUpperLeftPoint().z;
    transformations.transform(p1);
    transformations.transform(p2);
    g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
    g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y) - 1, (int) Math.ceil(p2.x), (int) Math.ceil(p2.y) - 1);

    // left
    p1.x = ps.getUpperLeftPoint().x + column * ps.getWidth();
    p1.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight();
    p2.x = ps.getUpperLeftPoint().x + column * ps.getWidth();
    p2.y = ps.getUpperLeftPoint().y + row * ps.getHeight();
    p1.z = p2.z = ps.getUpperLeftPoint().z;
    transformations.transform(p1);
    transformations.transform(p2);
    g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
    g.drawLine((int) Math.ceil(p1.x) + 1, (int) Math.ceil(p1.y), (int) Math.ceil(p2.x) + 1, (int) Math.ceil(p2.y));
  }

  /**
   * Writes a header on every page: the main molecule's name, prefixed by eight spaces, at the
   * left, and "Page n of N" right-aligned, both with baselines two text heights below the top
   * edge. The page number is row × columns + column + 1; for example, row 1, column 0 with 3
   * columns is page 4. The title is empty when the main graph is not a Molecule.
   */
  public void paintMultipageHeader(Graphics2D g, MDocument doc) {
    DPoint3 p1 = new DPoint3();
    DPoint3 p2 = new DPoint3();
    g.setColor(getMultipageColor());
    if (doc == null || (doc.getPageSettings() != null && !doc.getPageSettings().isMultiPageEnabled())) {
      return;
    }
    PageSettings ps = doc.getPageSettings();
    Font originalFont = g.getFont();

    g.setFont(getFontSettings(g).getFont());
    int allPages = ps.getRowCount() * ps.getColumnCount();
    for (int j = 0; j < ps.getColumnCount(); j++) {
      for (int i = 0; i < ps.getRowCount(); i++) {
        p1.x = ps.getUpperLeftPoint().x + j * ps.getWidth();
        p1.y = ps.getUpperLeftPoint().y + i * ps.getHeight();
        p1.z = ps.getUpperLeftPoint().z;

        p2.x = ps.getUpperLeftPoint().x + (j + 1) * ps.getWidth();
        p2.y = ps.getUpperLeftPoint().y + i * ps.getHeight();
        p2.z = ps.getUpperLeftPoint().z;

        transformations.transform(p1);
        transformations.transform(p2);


        String title = "";
        MoleculeGraph m = doc.getMainMoleculeGraph();
        if (m instanceof Molecule) {
          title = "        " + ((Molecule) m).getName();
        }
        Rectangle2D titleBounds = getFontSettings(g).getBounds(title, FontType.Normal);
        drawString(g, title,
                (int) Math.ceil(p1.x),
                (int) Math.ceil(p1.y + 2 * titleBounds.getHeight()));

        String pageNumbering = "Page " +
                Integer.toString(i * ps.getColumnCount() + j + 1) +
                " of " + Integer.toString(allPages) + "        ";

        Rectangle2D pageNumberingBounds = getFontSettings(g).getBounds(pageNumbering, FontType.Normal);
        drawString(g, pageNumbering,
                (int) Math.ceil(p2.x - pageNumberingBounds.getWidth()),
                (int) Math.ceil(p2.y + 2 * pageNumberingBounds.getHeight()));

      }
    }
    g.setFont(originalFont);
  }

  /**
   * @return list of bond ends for the incipient bonds
   */
  private static List<MolAtom[]> findIncipientBonds(MDocument doc) {
    // Collects the sink of every electron flow whose second molecule object is an atom array.
    // Returns null, not an empty list, when there is none.
    List<MolAtom[]> v = null;
    for (int i = 0; i < doc.getObjectCount(); i++) {
      MObject o = doc.getObject(i);
      if (o instanceof MEFlow) {
        Object sink = ((MEFlow) o).getMolObject(1);
        if (sink != null && sink instanceof MolAtom[]) {
          MolAtom[] atoms = (MolAtom[]) sink;
          if (v == null) {
            v = new ArrayList<>();
          }
          v.add(atoms);
        }
      }
    }
    return v;
  }

  /**
   * All incipient bonds that have an end in m should be painted when m is painted.
   * They are removed from u.
   * @param u incipient bonds to be painted
   * @param m molecule that will be painted
   * @return incipient bonds to be painted together with m
   */
  private static List<MolAtom[]> findIncipientBondsInMol(List<MolAtom[]> u, MoleculeGraph m) {
    // Only the first atom of each pair decides membership. After removing an entry the index steps
    // back one, so the element that moved into that slot is still checked.
    List<MolAtom[]> v = null;
    if (u != null) {
      for (int i = 0; i < u.size(); i++) {
        MolAtom[] atoms = u.get(i);
        if (m.contains(atoms[0])) {
          if (v == null) {
            v = new ArrayList<>();
          }
          v.add(atoms);
          u.remove(i);
          i--;
        }
      }
    }
    return v;
  }

  /**
   * Highlights a square of side about twice r × scale around the transformed center. For example,
   * r 1.5 at scale 20 gives a half side of 30 and a width of 60.
   */
  public void movPic(DPoint3 center,
                     double r,
                     Graphics2D g) {
    DPoint3 p = center.clone();
    transformations.transform(p);

    double radius = r * getScale();
    int w = (int) (2 * radius + 0.5);

    g.setColor(getColors().getAtomHighlightColor());
    g.drawRect((int) (p.x - radius),
            (int) (p.y - radius),
            w, w);
  }

  /**
   * The first dragged call records phi as the reference, and a non-dragged call clears it. While
   * dragging, the angle relative to that reference is written at the clip's upper right. The
   * marker is a six-point saw ring drawn without any 3D transform.
   */
  public void rot2dPic(DPoint3 p,
                       double r,
                       double phi,
                       Graphics2D g,
                       boolean dragged) {
    DPoint3 q = p.clone();
    transformations.transform(q);
    if (!dragged) {
      wasDragged = false;
      zPhi = 0;
    }
    if (!wasDragged && dragged) {
      wasDragged = true;
      zPhi = phi;
    }
    if (dragged) {
      rotStr(phi, g);
    }
    rotPic(q, r, phi, null, 6, true, g);
  }

  /**
   * Builds a rotation from yphi and xphi about the transformed center (xphi is replaced by 1 when
   * both are zero) and draws a plain nine-point ring through it. A change of rotateDirection
   * resets the reference angle, ending the drag resets all drag state, and the angle text appears
   * only while dragging along a nonzero direction.
   */
  public void rot3dPic(
          DPoint3 p,
          double r,
          double xphi,
          double yphi,
          double phi,
          Graphics2D g,
          boolean dragged,
          int rotateDirection) {
    DPoint3 q = p.clone();
    transformations.transform(q);
    CTransform3D t = new CTransform3D();
    double rotdirX = (xphi == 0.0 && yphi == 0.0) ? 1.0 : xphi;
    t.setRotation(-yphi, rotdirX, 0.0, Math.PI / 2);
    t.setRotationCenter(q);
    boolean paintString = dragged && (rotateDirection != 0);

    if (rotateDirection != prevAxis) {
      zPhi = phi;
      prevAxis = rotateDirection;
    }
    if (!dragged) {
      prevAxis = 0;
      wasDragged = false;
      zPhi = 0;
    }
    if (!wasDragged && dragged) {
      wasDragged = true;
      zPhi = phi;
    }

    if (paintString) {
      rotStr(phi, g);
    }
    rotPic(q, r, phi, t, 9, false, g);
  }

  /**
   * Shows phi − zPhi in degrees, reduced to the range −180 to 180. For example, 7π/2 rad is 630°,
   * which becomes 270 after one subtraction and then −90.
   */
  private void rotStr(double phi, Graphics2D g) {
    g.setColor(getColors().getForeground());
    FontMetrics fm = g.getFontMetrics();

    double phiC = Math.toDegrees(phi - zPhi);
    while (phiC > 360) {
      phiC -= 360;
    }
    while (phiC < -360) {
      phiC += 360;
    }

    if (phiC < -180) {
      phiC += 360;
    }
    if (phiC > 180) {
      phiC -= 360;
    }

    String phiS = String.format("%2.2f\u00b0", phiC);
    int phiW = fm.stringWidth(phiS) + 1;
    drawStringToCanvas(phiS,
            g,
            g.getClipBounds().x + g.getClipBounds().width - phiW,
            g.getClipBounds().y + fm.getHeight());
  }

  /**
   * Builds two rings of n points with radius r × scale, at z ± rad/3 around q. With saw, a second
   * point pushed out by rad/3 follows each one, giving 2n points. An optional transform is
   * applied, then only segments whose ends lie below q.z are drawn. Without a transform, ring one
   * sits above q.z and is never drawn alone, while ring two and every slanted connector to it are
   * drawn.
   */
  private void rotPic(DPoint3 q,
                      double r,
                      double phi,
                      CTransform3D t,
                      int n,
                      boolean saw,
                      Graphics2D g) {
    double rad = (r * getScale());
    double d = rad / 3.0;
    g.setColor(getColors().getAtomHighlightColor());

    DPoint3[] pts1 = new DPoint3[saw ? 2 * n : n];
    DPoint3[] pts2 = new DPoint3[saw ? 2 * n : n];
    double dz = rad / 3.0;

    for (int i = 0; i < n; i++) {
      double f = phi + 2.0 * Math.PI * i / n;
      double c = Math.cos(f), s = Math.sin(f);
      int k = saw ? 2 * i : i;

      pts1[k] = new DPoint3(q.x + rad * c, q.y - rad * s, q.z + dz);
      pts2[k] = new DPoint3(pts1[k].x, pts1[k].y, q.z - dz);

      if (saw) {
        pts1[k + 1] = new DPoint3(q.x + (rad + d) * c, q.y - (rad + d) * s, q.z + dz);
        pts2[k + 1] = new DPoint3(pts1[k + 1].x, pts1[k + 1].y, q.z - dz);
      }
    }

    if (t != null) {
      for (int i = 0; i < pts1.length; i++) {
        t.transform(pts1[i]);
        t.transform(pts2[i]);
      }
    }

    for (int i = 0; i < pts1.length; i++) {
      int k = (i + 1) % pts1.length;

      if (pts1[i].z < q.z && pts1[k].z < q.z) {
        g.drawLine((int) pts1[i].x, (int) pts1[i].y,
                (int) pts1[k].x, (int) pts1[k].y);
      }

      if (pts2[i].z < q.z && pts2[k].z < q.z) {
        g.drawLine((int) pts2[i].x, (int) pts2[i].y,
                (int) pts2[k].x, (int) pts2[k].y);
      }

      if (pts1[i].z < q.z || pts2[k].z < q.z) {
        g.drawLine((int) pts1[i].x, (int) pts1[i].y,
                (int) pts2[k].x, (int) pts2[k].y);
      }
    }
  }

  /**
   * Clamps the baseline point so the text stays inside the clip: x within [clipX+1,
   * clipX+clipW−w−1] and y within [clipY+h, clipY+clipH]. For example, with clip x 0, width 300
   * and text width 50, x = 290 is moved to 249.
   */
  private void drawStringToCanvas(String str, Graphics2D g, int x, int y) {
    final int w = g.getFontMetrics().stringWidth(str);
    final int h = g.getFontMetrics().getHeight();
    int xcanv = x;
    int ycanv = y;

    if (x > g.getClipBounds().x + g.getClipBounds().width - w - 1) {
      xcanv = (g.getClipBounds().x + g.getClipBounds().width - w - 1);
    } else if (x < g.getClipBounds().x + 1) {
      xcanv = g.getClipBounds().x + 1;
    }
    if (y < g.getClipBounds().y + h) {
      ycanv = (g.getClipBounds().y + h);
    } else if (y > g.getClipBounds().y + g.getClipBounds().height) {
      ycanv = (g.getClipBounds().y + g.getClipBounds().height);
    }
    drawString(g, str, xcanv, ycanv);
  }

  /**
   * Draws an L-shaped tick of half a scale unit at each of the four given points. The vertical
   * direction j is −1, +1, +1, −1 and the horizontal direction k is +1, +1, −1, −1 for points 0 to
   * 3; (i + 1 & 2) parses as ((i + 1) & 2). The previous color is restored afterwards.
   */
  public void drawSelectionCorners(Graphics2D g,
                                   DPoint3[] selectionHPoints) {
    Color c = g.getColor();
    g.setColor(getColors().getAtomHighlightColor());

    for (int i = 0; i < 4; i++) {
      DPoint3 p = selectionHPoints[i].clone();
      int j = (i + 1 & 2) > 0 ? 1 : -1;
      int k = ((i & 2) > 0) ? -1 : 1;

      g.drawLine((int) Math.round(p.x), (int) Math.round(p.y),
              (int) Math.round(p.x),
              (int) Math.round(p.y + j * getScale() / 2.));
      g.drawLine((int) Math.round(p.x), (int) Math.round(p.y),
              (int) Math.round(p.x + k * getScale() / 2.),
              (int) Math.round(p.y));
    }

    g.setColor(c);
  }

  public void setScreen(Dimension d) {
    moleculeBoundProvider.setScreen(d);
  }

  /**
   * Bounds count as set once the provider's bounds rectangle is non-empty.
   */
  public boolean areBoundsSet() {
    synchronized (common) {
      return !moleculeBoundProvider.getBounds().isEmpty();
    }
  }

  public double maxScale(Dimension d) {
    return moleculeBoundProvider.getMaxScaleFor(d);
  }

  public void setCentralized(boolean centralized) {
    moleculeBoundProvider.setCentralized(centralized);
  }

  public double[] preCalcBounds(MoleculeGraph m) {
    return preCalcBounds(m, false);
  }

  /**
   * With issg the bounds are computed for Sgroup use; the public overload always passes false.
   */
  private double[] preCalcBounds(MoleculeGraph m, boolean issg) {
    return moleculeBoundProvider.preCalcBounds(m, issg);
  }

  public Rectangle getBounds() {
    return moleculeBoundProvider.getBounds().getBounds();
  }

  public Rectangle2D getBoundsFor(MoleculeGraph mol) {
    return moleculeBoundProvider.getBoundsFor(mol);
  }

  public Rectangle2D getBoundsWithoutRLogicFor(MoleculeGraph mol) {
    return moleculeBoundProvider.getBoundsWithoutRLogicFor(mol);
  }

  /**
   * Document bounds are the bounds of its primary molecule only.
   */
  public Rectangle getBoundsFor(MDocument doc) {
    return getBoundsFor(doc.getPrimaryMolecule()).getBounds();
  }

  /**
   * Font settings are built once for the current scale from the first Graphics2D given (null is
   * allowed) and then reused until resetFonts clears them.
   */
  public FontSettings getFontSettings(Graphics2D g) {
    if (paintSettings.getFontSettings() == null) {
      paintSettings.setFontSettings(
              common.getFontSettingsFor(
                      getScale(),
                      g));
    }

    return paintSettings.getFontSettings();
  }

  public FontSettings getFontSettings() {
    return getFontSettings(null);
  }

  public void setBoundsFor(Molecule m) {
    setBoundsFor(m, false);
  }

  /**
   * A null graph is ignored, keeping the previous bounds.
   */
  public void setBoundsFor(MoleculeGraph m, boolean inToolbar) {
    if (m != null) {
      moleculeBoundProvider.setBoundsFor(m, inToolbar);
    }
  }

  public void setBoundsFor(MoleculeGraph mol) {
    setBoundsFor(mol, false);
  }

  public void setBoundsFor(MDocument doc) {
    if (doc != null) {
      setBoundsFor(doc.getPrimaryMolecule());
    }
  }

  public MolPainterCommon getCommon() {
    return common;
  }

  public ColorCollection getColors() {
    return paintSettings.getColors();
  }

  /**
   * Shades every atom and bond named by each checker mark in that mark's color. Null atom arrays,
   * null atoms and null bond arrays are skipped. It runs before the elements are painted, so the
   * marks sit underneath them.
   */
  private void paintCheckerReport(Graphics2D g, MDocument doc) {
    MDocument.CheckerMark[] marks = doc.getCheckerMarks();

    if (marks != null) {
      for (MDocument.CheckerMark mark : marks) {
        MolAtom[] atoms = mark.getAtoms();

        if (atoms != null) {
          for (MolAtom atom : atoms) {
            if (atom != null) {
              paintAtomShadow(g, atom, mark.getColor());
            }
          }
        }

        MolBond[] bonds = mark.getBonds();

        if (bonds != null) {
          for (MolBond bond : bonds) {
            bondPainter.paintBondShadow(g, bond, mark.getColor());
          }
        }
      }
    }
  }

  private void paintAtomShadow(Graphics2D g, MolAtom atom, Color color) {
    DPoint3 location = atom.getLocation();
    transformations.transform(location);
    paintAtomShadow(g, location, color, color, 1.0);
  }

  /**
   * The circle radius is half the font size divided by shadowScale. For example, font size 14
   * gives 7 at scale 1 and 5 at scale 1.4. Drawing happens on a copy of the graphics, so color
   * changes do not leak to the caller.
   */
  private void paintAtomShadow(
          Graphics2D g,
          DPoint3 point,
          Color fillColor,
          Color borderColor,
          double shadowScale) {
    final Graphics2D g2 = (Graphics2D) g.create();
    final int sr = (int) Math.round(getFontSettings(g).getFont().getSize2D() / shadowScale / 2.0);

    if (fillColor != null) {
      g2.setColor(fillColor);
      g2.fillOval((int) (point.x - sr),
              (int) (point.y - sr),
              2 * sr, 2 * sr);
    }

    if (borderColor != null) {
      g2.setColor(borderColor);
      g2.drawOval((int) (point.x - sr),
              (int) (point.y - sr),
              2 * sr, 2 * sr);
    }

    g2.dispose();
  }

  /**
   * Only visible multicenter Sgroups that have a non-coordinate bond get the shaded region.
   */
  private void paintSgroupShadow(Graphics2D g, Molecule mm) {
    int nsg = mm.getSgroupCount();
    if (nsg > 0) {
      for (int i = 0; i < nsg; i++) {
        Sgroup sg = mm.getSgroup(i);
        if (sg instanceof MulticenterSgroup) {
          MulticenterSgroup msg = (MulticenterSgroup) sg;
          if (msg.hasNonCoordinateBond() && msg.isVisible()) {
            paintShadow(g, msg);
          }
        }
      }
    }
  }

  /**
   * Brackets are drawn in the foreground color for Sgroups with visible brackets. Data Sgroups
   * also get their data text, whether or not their brackets are visible.
   */
  private void paintSgroupBrackets(Graphics2D g, Molecule mm) {

    int nsg = mm.getSgroupCount();
    if (nsg > 0) {
      g.setColor(getColors().getForeground());
      for (int i = 0; i < nsg; i++) {
        Sgroup sg = mm.getSgroup(i);
        if (sg.isBracketVisible()) {
          paintSgroupBrackets(g, sg);
        }
        if (sg instanceof DataSgroup) {
          paintDataSgroup(g, (DataSgroup) sg);
        }
      }
    }
  }

  /**
   * Builds one area from a circle of radius equal to the font size around each Sgroup atom and a
   * band along each bond inside the Sgroup, then fills it in the shadow gray. For a horizontal
   * bond, the slope is 0, xd = 0 and yd = sr, so the band spans y ± sr. A vertical bond takes the
   * else branch with xd = sr. Both offsets grow by 0.25 so the bands overlap the circles without
   * gaps.
   */
  private void paintShadow(Graphics2D g, MulticenterSgroup sg) {
    Color oldColor = g.getColor();
    final Color shadowColor = getShadowColor();

    g.setColor(shadowColor);
    double sr = getFontSettings(g).getFont().getSize2D();
    int w = (int) (2 * sr + 0.5);

    Area shadow = new Area();

    for (int i = 0; i < sg.getAtomCount(); i++) {
      MolAtom atom = sg.getAtom(i);
      DPoint3 p1 = atom.getLocation();
      transformations.transform(p1);
      shadow.add(new Area(new Ellipse2D.Double(p1.x - sr,
              p1.y - sr, w, w)));

      for (int j = 0; j < atom.getBondCount(); j++) {
        MolAtom otherAtom = atom.getBond(j).getOtherAtom(atom);

        if (sg.indexOf(otherAtom) < 0) {
          continue;
        }

        DPoint3 p2 = otherAtom.getLocation();
        transformations.transform(p2);
        double xd, yd;

        if (p2.x != p1.x) {
          double m = (p2.y - p1.y) / (p2.x - p1.x), phi = Math.atan(m);
          xd = sr * Math.sin(phi);
          yd = sr * Math.cos(phi);
        } else {
          xd = sr;
          yd = 0.0;
        }

        xd += 0.25;
        yd += 0.25;

        Path2D path = new Path2D.Double();
        path.moveTo(p1.x + xd, p1.y - yd);
        path.lineTo(p1.x - xd, p1.y + yd);
        path.lineTo(p2.x - xd, p2.y + yd);
        path.lineTo(p2.x + xd, p2.y - yd);

        shadow.add(new Area(path));
      }
    }

    g.fill(shadow);
    g.setColor(oldColor);
  }

  /**
   * Picks where data text goes. A detached field uses its computed location. Otherwise, if the
   * chosen Sgroup (the parent for an atomless field with a parent) has brackets, the text goes at
   * point 1 of its first bracket. A visible field is drawn at every atom. Anything else uses the
   * parent's data location when one exists.
   */
  private void paintDataSgroup(Graphics2D g, DataSgroup dsg) {
    DPoint3 loc = new DPoint3();
    Sgroup sgroup = (dsg.getAtomCount() == 0 && dsg.getParentSgroup() != null) ?
            dsg.getParentSgroup() : dsg;

    if (dsg.isDataDetached()) {
      loc = DataSgroupPaintingUtil.calcDataLocation(dsg); // detached
      drawDataSgroupData(g, loc, dsg);
    } else if (sgroup.getBracketCount() != 0) {
      loc = sgroup.getBrackets().get(0).getPoint(1).getLocation();
      drawDataSgroupData(g, loc, dsg);
    } else if (dsg.isVisible()) {
      for (int i = 0; i < sgroup.getAtomCount(); i++) {
        MolAtom atom = sgroup.getAtom(i);
        loc.x = atom.getX();
        loc.y = atom.getY();
        drawDataSgroupData(g, loc, dsg);
      }
    } else {
      loc = DataSgroupPaintingUtil.getParentDataLocation(dsg);

      if (loc != null) {
        drawDataSgroupData(g, loc, dsg);
      }
    }
  }

  /**
   * Draws up to getDisplayedLines lines, all lines when that is 0, in black. Each non-empty line
   * has its tokens converted and is measured, then drawn centered vertically on the current y
   * without auto formatting. y advances by one line height per line, empty lines included, and loc
   * itself is moved.
   */
  private void drawDataSgroupData(Graphics2D g, DPoint3 loc, DataSgroup dsg) {
    final Graphics2D g2 = (Graphics2D) g.create();
    g2.setFont(getFontSettings(g).getFont());
    g2.setColor(Color.BLACK);

    transformations.transform(loc);

    int lineCount = dsg.getDataLineCount();
    int displayedLines = dsg.getDisplayedLines();
    if (displayedLines != 0 && lineCount > displayedLines) {
      lineCount = displayedLines;
    }
    for (int i = 0; i < lineCount; i++) {
      String line = dsg.getLineOnScreen(i);
      if (line.length() > 0) {
        line = ShortTeXDocument.replaceTokens(
                new SimpleTeXTokenExchanger(), line);
        TeXGraphicsConfiguration tgc = new TeXGraphicsConfiguration(null,
                line, getFontSettings(g),
                LabelPosition.CENTER);
        TeXGraphics tg = TeXGraphicsFactory.getTeXGraphics(tgc);
        double textHeight = tg.getBounds2D(new Point2D.Double()).getHeight();
        drawTextWithoutFormatting(g2, loc.x, loc.y + (textHeight / 2.0), 0, null,
                line, !isTransparent());
      }
      loc.y += getFontSettings(g).getHeight(line,
              FontType.Normal);
    }
    g2.dispose();
  }

  /**
   * Returns screen bounds for an Sgroup's bracket. A collapsed superatom gives a 1×1 box at its
   * superatom. An atomless data field with a parent gives the parent's box widened by the parent's
   * subscript. Any other Sgroup gives its own box grown by each child's box, each child widened by
   * the larger of its subscript and superscript widths.
   */
  private Rectangle2D preCalcBoundsOfSgroupFromChildren(Graphics2D g, Sgroup sg) {
    if (sg instanceof SuperatomSgroup) {
      SuperatomSgroup ssg = (SuperatomSgroup) sg;
      if (!ssg.isExpanded()) {
        Point2D p = transformations.transform(ssg.getSuperAtom().getLocation());

        return new Rectangle2D.Double(p.getX(), p.getY(), 1, 1);
      }
    }
    if (sg instanceof DataSgroup) {
      DataSgroup dsg = (DataSgroup) sg;
      Sgroup parent = dsg.getParentSgroup();

      if (dsg.getAtomCount() == 0 && parent != null) {
        Rectangle2D bnds = preCalcBoundsOfSgroup(parent);
        String simpleSub = ShortTeXDocument.replaceTokens(
                new SimpleTeXTokenExchanger(),
                parent.getSubscript());
        Rectangle2D subScriptBounds = getTextBounds(g, simpleSub);

        bnds.add(bnds.getMaxX() + subScriptBounds.getWidth(),
                bnds.getMaxY());

        return bnds;
      }
    }

    Rectangle2D bnds = preCalcBoundsOfSgroup(sg);

    if (sg.getChildSgroupCount() != 0) {
      for (int i = 0; i < sg.getChildSgroupCount(); i++) {
        Sgroup csg = sg.getChildSgroup(i);
        Rectangle2D childBnds =
                preCalcBoundsOfSgroupFromChildren(g, csg);
        String simpleSub = ShortTeXDocument.replaceTokens(
                new SimpleTeXTokenExchanger(),
                csg.getSubscript());
        Rectangle2D subScriptBounds = getTextBounds(g, simpleSub);
        Rectangle2D superScriptBounds = getSuperScript(csg,
                common.isChargeWithCircle(), g).getBounds2D();
        final double extraTextWidth = Math.max(
                subScriptBounds.getWidth(),
                superScriptBounds.getWidth());

        childBnds.add(childBnds.getMaxX() + extraTextWidth, childBnds.getMaxY());
        bnds.add(childBnds);
      }
    }

    return bnds;
  }

  /**
   * Sgroups without brackets or atoms are skipped. A visible repeating unit gets its bracket
   * objects and scripts from paintSruScript. All others get either corner brackets drawn around
   * precomputed bounds (no bracket objects, or a MULTIPLE group whose x-state is 1) or their
   * bracket objects, followed by a superscript at (x2+1, y1+1) and a subscript at (x2+1, y2−1).
   */
  private void paintSgroupBrackets(Graphics2D g, Sgroup sg) {
    if (!sg.hasBrackets() || sg.getAtomCount() == 0) {
      return;
    }

    if (!(sg instanceof RepeatingUnitSgroup) || !sg.isVisible()) {
      int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
      boolean displayBracket = sg.getBracketCount() != 0;

      if (!displayBracket || (sg.getSgroupType().equals(SgroupType.MULTIPLE) &&
              sg.getXState() == 1)) {
        Rectangle2D bounds = preCalcBoundsOfSgroupFromChildren(g, sg);

        if (bounds == null) {
          return;
        }

        x1 = (int) bounds.getMinX();
        y1 = (int) bounds.getMinY();
        x2 = (int) bounds.getMaxX();
        y2 = (int) bounds.getMaxY();

        /* draw boxes around the atom set */

        int dx = (int) Math.min(bounds.getWidth() / 10, bounds.getHeight() / 10);

        // The box is grown by two pixels on the left and one on the other sides. The arms are a
        // tenth of the smaller side; for example, bounds of 100 × 40 give arms of 4 pixels.
        x1 -= 2;
        y1 -= 1;
        x2++;
        y2++;
        g.drawLine(x1 + dx, y1, x1, y1);
        g.drawLine(x1, y1, x1, y2);
        g.drawLine(x1, y2, x1 + dx, y2);

        g.drawLine(x2 - dx, y1, x2, y1);
        g.drawLine(x2, y1, x2, y2);
        g.drawLine(x2, y2, x2 - dx, y2);
      } else {
        for (MBracket bracket : sg.getBrackets()) {
          new MObjectPainter().paint(g, null, paintSettings, transformations, bracket, false);
        }
        // Script anchors come from DrawingUtil. When either is null, the matching coordinate stays
        // 0 from its initialization.
        final DPoint3 subp = DrawingUtil.getSubScriptPosition(sg);
        final DPoint3 superp = DrawingUtil.getSuperscriptPosition(sg);
        if (subp != null) {
          transformations.transform(subp);
          x2 = (int) subp.x + 2;
          y2 = (int) subp.y;
        }
        if (superp != null) {
          transformations.transform(superp);
          y1 = (int) superp.y - 1;
        }
      }
      g.setFont(getFontSettings(g).getSmallFont());

      boolean circledCharge = common.isChargeWithCircle();

      Area superScript = getSuperScript(sg, circledCharge, g);

      // The superscript is an outline area filled with the current color. Superatom Sgroups and
      // invisible Sgroups get none.
      if (!(sg instanceof SuperatomSgroup) &&
              !superScript.isEmpty() &&
              sg.isVisible()) {
        g.fill(getSuperScript(sg, circledCharge, g)
                .createTransformedArea(AffineTransform.
                        getTranslateInstance(x2 + 1, y1 + 1)));
      }

      String sgSubscript = getSgSubscriptForBracket(sg);

      if (sg instanceof AminoAcidSgroup) {
        MolAtom ma = ((AminoAcidSgroup) sg).getSuperAtom();
        sgSubscript = AtomLabeller.fixPeptideSymbol(sgSubscript, ma, common);
      }

      // Whether a subscript is drawn depends on the Sgroup's own subscript text, even for
      // superatoms, whose drawn text is the painted superatom label.
      if ((GeomUtil.removeCaret(sg.getSubscript()).length() != 0) &&
              sg.isVisible()) {
        // Superatom labels keep TeX formatting; other subscripts are drawn as plain text. Both
        // clear their background unless the painter is transparent.
        if (sg instanceof SuperatomSgroup) {
          drawText(g, x2 + 1, y2 - 1, 2, null,
                  new SimpleTeXDocument(sgSubscript), sgSubscript, !isTransparent());
        } else {
          drawTextWithoutFormatting(
                  g, x2 + 1, y2 - 1, 2, null, sgSubscript, !isTransparent());
        }
      }
    } else {
      for (MBracket bracket : sg.getBrackets()) {
        new MObjectPainter().paint(g, null, paintSettings, transformations, bracket, false);
      }
      paintSruScript(g, (RepeatingUnitSgroup) sg);
    }
  }

  /**
   * For a superatom the subscript is the label actually painted for its superatom atom. Getting it
   * points the shared labeller at the Sgroup's parent molecule. Carets are removed in both
   * branches.
   */
  private String getSgSubscriptForBracket(Sgroup sg) {
    String subScripts = "";

    if (sg instanceof SuperatomSgroup) {
      MolAtom a = ((SuperatomSgroup) sg).getSuperAtom();
      atomLabeller.setMol(sg.getParentMolecule());
      subScripts = atomLabeller.createTheActuallyPaintedLabel(a, transformations.getViewTransform());
      subScripts = GeomUtil.removeCaret(subScripts);
    } else {
      subScripts = GeomUtil.removeCaret(sg.getSubscript());
    }
    return subScripts;
  }

  /**
   * Among all brackets, visited from last to first, keeps the script position with the largest x +
   * y sum; on a tie the earlier visited bracket stays. The subscript is drawn two pixels right of
   * position 0 and the superscript area two pixels right of position 1, on a graphics copy with
   * the small font.
   */
  private void paintSruScript(Graphics2D g, RepeatingUnitSgroup sg) {
    DPoint3[] maxsc = null;
    ArrayList<MBracket> brackets = sg.getBrackets();
    for (int j = brackets.size() - 1; j >= 0; j--) {

      DPoint3[] sc = null;
      sc = calcScriptPositions(g, brackets.get(j), sg);
      if (maxsc == null) {
        maxsc = sc;
      } else if (sc != null && sc[0].x + sc[0].y > maxsc[0].x + maxsc[0].y) {
        maxsc = sc;
      }
    }

    if (maxsc != null) {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setFont(getFontSettings(g).getSmallFont());
      drawString(g2, GeomUtil.removeCaret(sg.getSubscript()),
              (int) (maxsc[0].x + 2), (int) maxsc[0].y);
      g2.fill(getSuperScript(sg, common.isChargeWithCircle(), g).createTransformedArea(
              AffineTransform.getTranslateInstance(maxsc[1].x + 2, maxsc[1].y)));
      g2.dispose();
    }
  }

  /**
   * Reorders the four bracket points before transforming them: orientation 5 uses points 1, 2, 0,
   * 3, any other uses 0, 3, 1, 2. The reordered screen points then go to DrawingUtil.
   */
  private DPoint3[] calcScriptPositions(Graphics2D g,
                                        MBracket b,
                                        RepeatingUnitSgroup sg) {
    final DPoint3[] u = new DPoint3[4];
    final MPoint[] points = b.getPoints();
    if (b.getBracketOrientation() == 5) {
      u[0] = points[1].getLocation();
      u[1] = points[2].getLocation();
      u[2] = points[0].getLocation();
      u[3] = points[3].getLocation();
    } else {
      u[0] = points[0].getLocation();
      u[1] = points[3].getLocation();
      u[2] = points[1].getLocation();
      u[3] = points[2].getLocation();
    }
    for (int i = 0; i < points.length; i++) {
      transformations.transform(u[i]);
    }
    return calcScriptPositions(sg, g, u);
  }

  /**
   * Simple screen bounds of the Sgroup graph, without 3D rotation enlargement and without R-logic.
   * setCalcDoc is called twice and the later call, false, is the one in effect.
   */
  private Rectangle2D preCalcBoundsOfSgroup(Sgroup sg) {
    BoundCalculationSettings settings = new BoundCalculationSettings();
    settings.setEnlargeFor3dRot(false);
    settings.setCalcDoc(true);
    settings.setCalcDoc(false);
    settings.setCalcRlogic(false);
    return moleculeBoundProvider.getSimpleBoundsFor(sg.getSgroupGraph(), settings);
  }

  /**
   * Walks the element list once. Bonds are given the whole list and their index. Atoms are painted
   * with labels, charges and stereo marks. Molecule entries get their decorations and bond labels.
   * Afterwards amino acid bonds, attachment markers and Sgroup attachment points are drawn. The
   * labeller is reset and set to the union first.
   */
  private void paintAtomsBondsMoleculesObjects(
          Graphics2D graphics,
          List<Object> objects,
          MoleculeGraph graphUnion,
          MoleculeGraph moleculeGraph,
          MDocument document
  ) {
    final Font originalFont = graphics.getFont();
    // Shared scratch array from common. paintAtomLabel refills it per atom through bondweights,
    // and its first entry shifts the label horizontally.
    double[] bondWeights = common.tmpBondWeights;

    atomLabeller.reset();
    atomLabeller.setMol(graphUnion);

    int paintedAtoms = 0;
    int totalAtomCount = graphUnion.getAtomCount();

    Molecule mm = null;
    boolean isRgMolecule;
    boolean isRealRgMol;

    ringBondIndexes.clear();

    bondPainter.prepareAminoAcidBondPainter(document, graphUnion);

    for (int index = 0; index < objects.size(); index++) {
      Object object = objects.get(index);
      if (object instanceof MolBond) {
        bondPainter.paintBond(graphics, objects, index, graphUnion);
      } else if (object instanceof MolAtom) {
        MolAtom molAtom = (MolAtom) object;

        paintAtom(graphics, molAtom, graphUnion, moleculeGraph, atomLabeller, bondWeights, document);
        paintedAtoms += 1;

        // In transparent mode, once as many atoms as the union holds have been painted, label
        // patches are cut from the clip so later entries cannot cover labels.
        if (isTransparent() && paintedAtoms == totalAtomCount) {
          setExtraClips(graphics);
        }
      } else if (object instanceof MoleculeGraph) {
        // Entries of graph type are cast to Molecule here.
        mm = (Molecule) object;
        paintRgSgRxn(graphics, mm);
        bondPainter.paintBondLabels(graphics, mm);
      }
    }

    final ColorCollection colors = getColors();
    final Color highlightColor = colors.getHighlightColor();
    bondPainter.paintAminoAcidBonds(graphics, highlightColor);

    isRgMolecule = (moleculeGraph instanceof RgMolecule);
    isRealRgMol = (isRgMolecule &&
            ((RgMolecule) moleculeGraph).getRgroupCount() > 0);

    // Attachment markers are drawn when R-group definitions are visible, or when the graph is not
    // an RgMolecule with at least one R-group.
    if (common.isRgDefinitionVisible() || !isRealRgMol) {
      paintAttachmentShadow(graphics, moleculeGraph, document);
    }

    // Restores a plain rectangular clip after transparent painting and empties the patch list.
    if (isTransparent()) {
      removeExtraClips(graphics);
    }

    paintSGroupAttachmentPoints(graphics, moleculeGraph);

    graphics.setFont(originalFont);
  }

  /**
   * One context builder is reused; for each atom carrying attachment points only the atom area and
   * point list change before a new context is created. The atom area is recomputed from the
   * document's main graph without painting.
   */
  private void paintSGroupAttachmentPoints(Graphics2D graphics, MoleculeGraph moleculeGraph) {
    if (common.areAttachmentPointsVisible()) {
      Font originalFont = graphics.getFont();
      graphics.setFont(getFontSettings().getFont());
      final SGroupAttachmentpointContextBuilder contextBuilder = new SGroupAttachmentpointContextBuilder()
              .setGraphics(graphics)
              .setPaintSettings(paintSettings)
              .setCommon(common)
              .setViewTransform(transformations.getViewTransform())
              .setScreenCoords(painterContext.getScreenCoords())
              .setMoleculeGraph(moleculeGraph);

      final Map<MolAtom, List<Integer>> atomsWithAttachmentPoint = new AttachmentpointsAtomCollector(moleculeGraph).getAtoms();
      for (Map.Entry<MolAtom, List<Integer>> entry : atomsWithAttachmentPoint.entrySet()) {
        final MolAtom atom = entry.getKey();
        final List<Integer> attachmentPoints = entry.getValue();

        final Area atomArea = createAtomLabelArea(atom, moleculeGraph.getDocument());

        contextBuilder.setAtomArea(atomArea).setAttachmentPoints(attachmentPoints);
        SGroupAttachmentpointContext context = contextBuilder.createSGroupAttachmentpointContext();

        AttachmentPointPositionCalculator positionCalculator = new AttachmentPointPositionCalculator(context);
        AttachmentPointPainter attachmentPointPainter = new AttachmentPointPainter(context, positionCalculator);
        attachmentPointPainter.paintTo(atom);
      }
      graphics.setFont(originalFont);
    }
  }

  /**
   * Paints list entries that are MObject instances and that MObjectPainter accepts; others of that
   * type are reported on standard error. The display flag passed is the same 0x1000000 bit that
   * lone pair painting tests.
   */
  private void paintMObjects(Graphics2D g, MDocument doc, List<Object> objs) {
    if (doc != null) {
      MObjectPainter mObjectPainter = new MObjectPainter();

      for (Object obj : objs) {
        if (obj instanceof MObject) {
          MObject o = (MObject) obj;
          if (mObjectPainter.accept(o)) {
            mObjectPainter.paint(g,
                    doc,
                    paintSettings,
                    transformations,
                    o,
                    (common.getDispopts() & 0x1000000) != 0
            );
          } else {
            System.err.println(
                    "There's no paint representation for " + o.getClass()
            );
          }
        }
      }
    }
  }

  /**
   * Replaces the clip with its bounding rectangle, dropping the holes cut by setExtraClips.
   */
  private void removeExtraClips(Graphics2D g) {
    Area clip = new Area(g.getClip());
    Rectangle2D bounds = clip.getBounds2D();
    g.setClip(bounds);
    coveringLabels.clear();
  }

  /**
   * With fewer than 50 patches, those whose bounds meet the clip bounds are merged and subtracted
   * from the current clip. With 50 or more, a QuadTree built over the clip bounds computes the new
   * clip instead.
   */
  private void setExtraClips(Graphics2D g) {
    if (coveringLabels.size() < 50) {
      Area clip = new Area();
      for (Area current : coveringLabels) {
        if (current.getBounds().intersects(g.getClipBounds())) {
          clip.add(current);
        }
      }
      Area result = new Area();
      if (g.getClip() != null) {
        result = new Area(g.getClip());
      }
      result.subtract(clip);
      g.setClip(result);
    } else {
      final QuadTree tree = new QuadTree(g.getClip().getBounds2D());
      for (Area current : coveringLabels) {
        tree.add(current);
      }
      g.setClip(tree.calculate(g.getClip()));
    }
  }

  /**
   * Ball radius in pixels: ball radius × covalent radius × scale. For example, 0.5 × 0.8 × 20 = 8.
   */
  private double getBallRadiusOfAtom(MolAtom a) {
    return common.getBallRadius() * MolAtom.covalentRadiusOf(a.getAtno(), 1) * getScale();
  }

  /**
   * A repeating unit with connectivity 2 that is not flipped, or one with a single crossing bond,
   * gets no superscript. Otherwise the superscript text outline is built in the small font. When
   * the charge location is 2 a charge sign is added, moved right by its own width and up by its
   * height, then right again by the text width. For example, text 12 wide and a 6 × 6 sign place
   * the sign at (+18, −6).
   */
  private Area getSuperScript(Sgroup sg, boolean circledCharge, Graphics2D graphics) {
    if (sg instanceof RepeatingUnitSgroup) {
      RepeatingUnitSgroup rsg = (RepeatingUnitSgroup) sg;

      if ((sg.getConnectivity() == 2 && !rsg.isFlipped()) ||
              sg.findCrossingBonds().length == 1) {
        return new Area();
      }
    }
    Area superScript = getTextAsArea(sg.getSuperscript(),
            graphics, getFontSettings(graphics).getSmallFont());

    Area charge = new Area();
    if (sg.getChargeLocation() == 2) {
      final ChargeSignFactoryBuilder chargeSignFactoryBuilder = new ChargeSignFactoryBuilder()
              .withCharge(sg.getTotalCharge())
              .withFont(getFontSettings(graphics).getSmallFont())
              .withFontRenderContext(graphics.getFontRenderContext())
              .withCircle(circledCharge);

      charge = chargeSignFactoryBuilder.createChargeShape();
    }

    if (!charge.isEmpty()) {
      charge.transform(AffineTransform.
              getTranslateInstance(charge.getBounds2D().getWidth(),
                      -charge.getBounds2D().getHeight()));
      charge.transform(AffineTransform.
              getTranslateInstance(superScript.getBounds2D().getWidth(), 0));
      superScript.add(charge);
    }

    return superScript;
  }

  /**
   * The outline is laid out at the origin on the baseline, so callers translate it to the target
   * position.
   */
  private Area getTextAsArea(String text, Graphics2D graphics, Font font) {
    GlyphVector v = font.createGlyphVector(graphics.getFontRenderContext(), text);
    return new Area(v.getOutline());
  }

  /**
   * Returns null for a null Sgroup; otherwise positions come from DrawingUtil using the subscript
   * and superscript sizes.
   */
  private DPoint3[] calcScriptPositions(Sgroup sg,
                                        Graphics2D g,
                                        DPoint3[] q) {
    DPoint3[] sc = null;

    if (sg != null) {
      final Rectangle2D subScriptBounds = getTextBounds(g, GeomUtil.removeCaret(sg.getSubscript()));
      final Rectangle2D superScriptBounds = getSuperScript(sg, common.isChargeWithCircle(), g).getBounds2D();
      sc = DrawingUtil.calcScriptPosition(subScriptBounds, superScriptBounds, q);
    }

    return sc;
  }

  /**
   * Paints one atom in layers: ball image (for ball styles), then either a small knob or nothing
   * for an unlabeled atom, or else the label and extra labels; then lone pairs and radicals,
   * charge and stereo mark. The label area found here positions the later layers.
   */
  private void paintAtom(Graphics2D graphics,
                         MolAtom molAtom,
                         MoleculeGraph graphUnion,
                         MoleculeGraph moleculeGraph,
                         AtomLabeller atomLabeler,
                         double[] bondWeights,
                         MDocument document) {
    final int atomIndex = graphUnion.indexOf(molAtom);

    DPoint3 screenCoordinate = painterContext.getScreenCoord(atomIndex);
    final RenderingStyle renderingStyle = RenderingStyle.get(common.getDispopts());

    if (renderingStyle.equals(RenderingStyle.BALLSTICK) ||
            renderingStyle.equals(RenderingStyle.SPACEFILL)) {

      Image ballImage = getBallImage(molAtom, moleculeGraph, getScale());
      if (ballImage != null) {
        double ballRadiusOfAtom = getBallRadiusOfAtom(molAtom);

        // In spacefill the ball-radius factor is divided back out, so the size is covalent radius
        // × scale. For example, covalent radius 0.8 at scale 20 gives 16, and a drawn size of 32.
        if (!renderingStyle.equals(RenderingStyle.BALLSTICK)) {
          ballRadiusOfAtom /= common.getBallRadius();
        }

        int widthAndHeight = (int) (2 * ballRadiusOfAtom + 0.5);

        final int x = (int) Math.round(screenCoordinate.x - ballRadiusOfAtom);
        final int y = (int) Math.round(screenCoordinate.y - ballRadiusOfAtom);
        graphics.drawImage(ballImage, x, y,
                widthAndHeight, widthAndHeight, null);
      }
    }

    final int labelVisibility = atomLabeler.getLabelVisibility(molAtom);
    // Lone pairs count as shown for any nonzero electron property above −3, so −1 and −2 qualify
    // but −3 does not.
    final boolean showLonePairs = ((molAtom.getElectronProp() != 0) && (molAtom.getElectronProp() > -3));
    final boolean showRadical = (molAtom.getRadicalValue().getIntValue() > 0);

    // Default coordinates
    Area atomLabelArea = new Area(
            new Rectangle2D.Double(screenCoordinate.x, screenCoordinate.y, 1.0, 1.0));
    // The knob and corner-reset branch needs all four conditions; for any atom found in the union
    // (index ≥ 0) the label branch runs instead.
    if ((labelVisibility == 0) &&  // unlabeled atom
            (atomIndex < 0) &&        // atom is not in the graph union
            !showLonePairs &&
            !showRadical) {

      // In the wire-knobs style the knob is a square of side 2 × thickness + 1 centered on the
      // atom. For example, thickness 2 gives a 5 × 5 square.
      if (renderingStyle.equals(RenderingStyle.WIREKNOBS)) {
        final Color color = getColor(molAtom, document);
        setColor(graphics, color, atomIndex);
        int thickness = getLineThicknessAsInt();

        final int x = (int) Math.round(screenCoordinate.x - thickness);
        final int y = (int) Math.round(screenCoordinate.y - thickness);
        final int widthAndHeight = 2 * thickness + 1;
        graphics.fillRect(x, y, widthAndHeight, widthAndHeight);
      }

      // Zeroed corners mean no label box for this atom.
      molAtom.setCorners(0, 0, 0, 0);

      resetAtomsTemporaryEflowProperties(molAtom, document);
    } else {
      final String atomSymbol = atomLabeler.createTheActuallyPaintedLabel(molAtom, transformations.getViewTransform());

      if (atomSymbol.length() != 0) {
        atomLabelArea = paintAtomLabel(
                graphics,
                molAtom,
                atomIndex,
                atomSymbol,
                screenCoordinate,
                bondWeights,
                renderingStyle,
                document
        );
      }

      if ((labelVisibility & AtomLabeller.LABEL_VISIBLE) != 0) {
        paintExtraLabels(graphics, molAtom, atomLabelArea,
                atomLabeler.getExtraLabels(molAtom, atomIndex));
      }

      // Temporary electron-flow data is cleared when no lone pairs or radicals will be painted, so
      // arrows to this atom do not use positions saved by an earlier paint.
      if (!isLonePairPainterNeeded(molAtom, atomIndex, moleculeGraph)) {
        resetAtomsTemporaryEflowProperties(molAtom, document);
      }
    }

    final ChargeSignFactoryBuilder chargeSignFactoryBuilder = new ChargeSignFactoryBuilder()
            .withCharge(molAtom.getCharge())
            .withFont(getFontSettings(graphics).getSmallFont())
            .withFontRenderContext(graphics.getFontRenderContext())
            .withCircle(common.isChargeWithCircle());

    // The charge shape is built before lone pairs are placed, so the lone pair calculator can
    // avoid it together with the label area.
    final Area chargeSignArea = chargeSignFactoryBuilder.createChargeShape();

    calculateLonePairs(graphics, document, moleculeGraph, molAtom, atomLabelArea, chargeSignArea);
    paintChargeToAtom(graphics, molAtom, getColor(molAtom, document), atomLabelArea, document);
    paintStereoToAtom(graphics, molAtom, getColor(molAtom, document), atomLabelArea);
  }

  /**
   * @return whether lone pairs or radicals have to be painted for the atom
   */
  private boolean isLonePairPainterNeeded(MolAtom a, int atomIndex, MoleculeGraph molg) {
    // Same count rules as calculateLonePairs (graph count when automatic, otherwise the atom's
    // electron property, −1 meaning one), but without touching the labeller.
    final int displayOptions = common.getDispopts();
    int lonePairCount = 0;

    boolean lonePairVisible = (displayOptions & 0x1000000) != 0;
    if (lonePairVisible) {
      boolean lonePairAutocalc = (displayOptions & 0x8000000) != 0;
      lonePairCount = lonePairAutocalc ? molg.getLonePairCount(atomIndex) : a.getElectronProp();
    }

    if (lonePairCount < 0) {
      if (lonePairCount == -1) {
        lonePairCount = 1;
      } else {
        lonePairCount = 0;
      }
    }

    boolean lonePairPainterNeeded = false;

    if (lonePairCount > 0 ||
            a.getRadicalValue().getIntValue() != 0 ||
            MElectronContainer.collectLonePairContainersOfAtom(a).size() > 0) {
      lonePairPainterNeeded = true;
    }

    return lonePairPainterNeeded;
  }

  /**
   * Clears the lone pair and radical positions and states cached on the atom, and makes every
   * electron flow ending at the atom reset its base container and end-point skipping.
   */
  private void resetAtomsTemporaryEflowProperties(MolAtom a, MDocument doc) {
    a.storeTemporaryObject("lonePairCoords", null);
    a.storeTemporaryObject("radicalCoords", null);
    a.storeTemporaryObject("lonePairRealCoords", null);
    a.storeTemporaryObject("radicalState", null);
    a.storeTemporaryObject("lonePairState", null);

    for (MEFlow eFlow : MEFlow.getEFlowsToAtom(a)) {
      eFlow.resetBaseElectronContainer(a, doc);
      eFlow.setSkipsToEndPoints();
    }
  }

  /**
   * Draws the charge only when the atom has one and ChargeStateChecker allows it. The sign uses
   * the small font of the atom's own font settings and is placed around the label area; the
   * previous color is restored.
   */
  private void paintChargeToAtom(
          Graphics2D graphics,
          MolAtom atom,
          Color newColor,
          Area atomLabelArea,
          MDocument doc
  ) {
    final Color oldColor = graphics.getColor();
    if (atom.hasCharge() && ChargeStateChecker.isChargeVisible(atom)) {
      graphics.setColor(newColor);
      FontSettings fontSettings = getFontSettingsForAtom(graphics, atom, doc);

      final ChargeSignFactoryBuilder chargeSignFactoryBuilder = new ChargeSignFactoryBuilder()
              .withCharge(atom.getCharge())
              .withFont(fontSettings.getSmallFont())
              .withFontRenderContext(graphics.getFontRenderContext())
              .withCircle(common.isChargeWithCircle());

      final Area chargeSign = chargeSignFactoryBuilder.createChargeShape();

      final ChargeContextBuilder builder = new ChargeContextBuilder()
              .withAtom(atom)
              .withTransform(transformations.getTransformMatrix())
              .withChargeSign(chargeSign)
              .withAtomLabelArea(atomLabelArea)
              .withCircledCharge(common.isChargeWithCircle());
      final ChargeContext context = builder.createChargeContext();
      final ChargePainter painter = new ChargePainter(graphics, context);
      painter.paintTo(atom);

    }

    graphics.setColor(oldColor);
  }

  /**
   * Works on a graphics copy in an italic small font. It reads font settings straight from
   * paintSettings, so they must already be cached; paintDocument's early getFontSettings call does
   * that.
   */
  private void paintStereoToAtom(Graphics2D graphics, MolAtom atom, Color newColor, Area atomLabelArea) {
    Graphics2D graphics2D = (Graphics2D) graphics.create();

    if (stereoStateChecker.shouldPaintStereoLabelFor(atom)) {
      graphics2D.setColor(newColor);

      Font smallFont = paintSettings.getFontSettings().getSmallFont();
      smallFont = smallFont.deriveFont(Font.ITALIC);
      graphics2D.setFont(smallFont);

      final StereoContext stereoContext = new StereoContextBuilder()
              .withAtom(atom)
              .withTransform(transformations.getTransformMatrix())
              .withAtomLabelArea(atomLabelArea)
              .withCircledCharge(common.isChargeWithCircle())
              .createStereoContext();

      final StereoPainterAtomLabelPositionCalculator positionCalculator =
              new StereoPainterAtomLabelPositionCalculator(stereoContext);
      final int chiralityLevel = stereoStateChecker.getChiralityLevel(atom);
      final int chiralitySupport = common.getChiralitySupport();
      final StereoLabelProvider labelProvider = new StereoLabelProvider(chiralityLevel, chiralitySupport);
      final StereoPainter painter = new StereoPainter(graphics2D, positionCalculator, labelProvider);
      painter.paintTo(atom);
    }

    graphics2D.dispose();
  }

  /**
   * The bound provider decides which extra labels to draw, where and in what color, starting from
   * the main label's bounds; each one is painted as TeX text.
   */
  private void paintExtraLabels(Graphics2D g, MolAtom a, Area patch, String extraLabel) {
    List<ExtraLabelData> extraLabels
            = moleculeBoundProvider.calculateExtraLabelsToPaint(a,
            extraLabel,
            getColors(),
            patch.getBounds2D(),
            getFontSettings(g),
            getScale());

    for (ExtraLabelData e : extraLabels) {
      TeXGraphics labelGraphics = TeXGraphicsFactory.
              getTeXGraphics(e.getConfig());

      labelGraphics.paintComponent(
              e.getLocation(),
              g,
              e.getColor(),
              null);
    }
  }

  /**
   * Paints one atom label and returns its patch. It sets the atom's corners in view coordinates,
   * chooses the color used to clear behind the text, paints the text, records the patch for
   * transparent clipping and underlines a valence error.
   */
  private Area paintAtomLabel(
          Graphics2D g,
          MolAtom a,
          int atomIndex,
          String atomSymbol,
          DPoint3 p,
          double[] bondWeights,
          RenderingStyle style,
          MDocument doc
  ) {
    final ColorCollection colors = getColors();
    final FontSettings currentFontSettings = getFontSettingsForAtom(g, a, doc);

    final LabelPosition pos = atomLabeller.getLabelPosition(a, transformations.getViewTransform());
    final TeXGraphicsConfiguration symbolConf = new TeXGraphicsConfiguration(
            a,
            atomSymbol,
            currentFontSettings,
            pos);

    final TeXGraphics symbolGraphics = TeXGraphicsFactory.getTeXGraphics(symbolConf);
    final int dispopts = common.getDispopts();

    final int wsym = symbolGraphics.getBounds(new Point2D.Double()).width;
    final int ascent = (int) currentFontSettings.getAscent(null, FontType.Normal);
    final int descent = (int) currentFontSettings.getDescent(null, FontType.Normal);
    final int h = (int) currentFontSettings.getHeight(null, FontType.Normal);

    // Bond weights are computed only for styles up to sticks; otherwise the shared array keeps its
    // earlier contents.
    if (style.lessOrEquals(RenderingStyle.STICKS)) {
      MoleculePaintingUtil.bondweights(a, bondWeights, atomSymbol, transformations.getViewTransform());
    }

    // The label's left edge shifts by half its width times (weight + 1). For example, with width
    // 20: weight 0 gives p.x − 10, weight 1 gives p.x − 20, weight −1 gives p.x.
    int xl = (int) Math.round(p.x);
    if (atomSymbol.length() > 0) {
      xl = (int) Math.round(p.x - 0.5 * wsym * (bondWeights[0] + 1.0));
    }
    // Baseline sits 0.3 of a line height below the atom point.
    final int yl = (int) Math.round(p.y + 0.3 * h);

    final boolean selected = a.isSelected();
    final boolean valenceErr = showValenceErrorMark(a);

    // This color becomes the clear color only in the valence-error case, where textDrawClipColor
    // is read from the graphics. Selected atoms with a valence error use red.
    Color color = (selected) ?
            (valenceErr ? Color.red : colors.getSelectionColor()) :
            colors.getBackground();

    setColor(g, color, atomIndex);
    // The label's screen box is mapped back to molecule space and then through the view transform,
    // so the stored corners follow the rotated view.
    final DPoint3 nw = calcMolP(xl, yl - ascent);
    final DPoint3 se = calcMolP(xl + wsym, yl + descent);
    transformations.getViewTransform().transform(nw);
    transformations.getViewTransform().transform(se);

    a.setCorners(nw.x, nw.y, se.x, se.y);

    Color textDrawClipColor = null;

    // Background behind the text is cleared for bonded, labeled atoms in stick-like styles, or for
    // any selected atom.
    if ((style.lessOrEquals(RenderingStyle.STICKS) && !(a.getBondCount() == 0 || atomSymbol.equals("")))
            || selected) {

      MoleculeGraph molg = (doc == null) ? null : doc.getMainMoleculeGraph();
      boolean toClear = true;

      // The background is kept for numbered R-group attachment atoms, atoms in multicenter Sgroups
      // and atoms named by checker marks, because their markers or shadows are painted before the
      // label and would be hidden.
      if (!selected && a.getAtno() == MolAtom.RGROUP_ATTACHMENT && a.getRgroupAttachmentPointOrder() > 0) {
        toClear = false;
      }

      if (!selected && molg != null && molg instanceof Molecule) {
        final Molecule mol = (Molecule) molg;
        final Sgroup sg = mol.findSmallestSgroupContaining(a);

        if (sg != null) {
          if (sg.getSgroupType().equals(SgroupType.MULTICENTER)) {
            toClear = false;
          }
        }
      }

      if (doc != null) {
        MDocument.CheckerMark[] marks = doc.getCheckerMarks();
        if (marks != null) {
          for (int i = 0; i < marks.length && toClear; i++) {
            final MolAtom[] atoms = marks[i].getAtoms();
            if (atoms != null) {
              for (int j = 0; j < atoms.length && toClear; j++) {
                // Checker marks may name atoms of another copy, so atoms are matched through
                // findAtomClone on the main graph.
                if (molg != null && a == molg.findAtomClone(atoms[j])) {
                  toClear = false;
                }
              }
            }

            if (toClear) {
              final MolBond[] bonds = marks[i].getBonds();
              if (bonds != null) {
                for (int j = 0; j < bonds.length && toClear; j++) {
                  final MolBond bond = bonds[j];
                  if (molg != null &&
                          (a == molg.findAtomClone(bond.getAtom1()) ||
                                  a == molg.findAtomClone(bond.getAtom2()))) {
                    toClear = false;
                  }
                }
              }
            }
          }
        }
      }

      // Clear color: the graphics' current color for a valence error, the highlight color for an
      // amino acid Sgroup atom with free attachment points, otherwise the background when not
      // transparent.
      if (toClear) {
        if (valenceErr) {
          textDrawClipColor = g.getColor();
        } else if (common.isAminoAcidModeOn() &&
                a instanceof SgroupAtom &&
                ((SgroupAtom) a).getSgroup().getFreeAttachmentPointCount() > 0) {

          textDrawClipColor = COLOR_HIGHLIGHT;
        } else if (!isTransparent) {
          textDrawClipColor = getBackground();
        }
      }
    }

    color = colors.getForeground();

    if (!selected &&
            style.lessOrEquals(RenderingStyle.STICKS)) {

      color = getColor(a, doc);
    }

    // When the 0x40000000 display bit is set, the text color goes through applyFog with factor 0.5
    // toward the background.
    if ((dispopts & 0x40000000) != 0) {
      color = GraphicsUtil.applyFog(color, getBackground(), 0.5);
    }

    final Composite comp = g.getComposite();
    // With PNG transparency the text is drawn with SrcOut; the original composite is restored
    // after drawing.
    if (common.getPngTransparency()) {
      g.setComposite(AlphaComposite.SrcOut);
    }

    setColor(g, color, atomIndex);

    // No clear color is passed in transparent mode or for selected atoms.
    symbolGraphics.paintComponent(p.toPoint2D(), g, g.getColor(),
            (!isTransparent() && !a.isSelected()) ? textDrawClipColor : null);

    final Area patch = symbolGraphics.getPatch(p.toPoint2D());
    coveringLabels.add(patch);

    if (valenceErr && !selected) {
      drawValenceErrorFeedback(g, atomIndex, symbolGraphics.getBounds2D(p.toPoint2D()));
    }

    g.setComposite(comp);

    return patch;
  }

  /**
   * Computes the same patch paintAtomLabel would return without painting, using the main graph's
   * atom index. A 1 × 1 box at the atom is returned when no label would be made or the label is
   * empty.
   */
  private Area createAtomLabelArea(MolAtom atom, MDocument doc) {
    MoleculeGraph umol = doc.getMainMoleculeGraph();
    final int atomIndex = umol.indexOf(atom);

    DPoint3 screenCoord = painterContext.getScreenCoord(atomIndex);

    if (!shouldCreateAtomLabel(atom, atomIndex)) {
      return new Area(
              new Rectangle2D.Double(screenCoord.x, screenCoord.y, 1.0, 1.0));
    }

    final String atomSymbol = atomLabeller.createTheActuallyPaintedLabel(atom, transformations.getViewTransform());

    if (atomSymbol.length() == 0) {
      return new Area(
              new Rectangle2D.Double(screenCoord.x, screenCoord.y, 1.0, 1.0));
    }

    LabelPosition pos = atomLabeller.getLabelPosition(atom, transformations.getViewTransform());
    FontSettings currentFontSettings = getFontSettingsForAtom(null, atom, doc);

    final TeXGraphicsConfiguration symbolConf = new TeXGraphicsConfiguration(
            atom,
            atomSymbol,
            currentFontSettings,
            pos);

    final TeXGraphics symbolGraphics = TeXGraphicsFactory.getTeXGraphics(symbolConf);

    return symbolGraphics.getPatch(screenCoord.toPoint2D());
  }

  /**
   * The reverse of paintAtom's unlabeled test: a label area is made when the label is visible, the
   * atom is in the graph, lone pairs are shown or a radical is set.
   */
  private boolean shouldCreateAtomLabel(MolAtom atom, int atomIndex) {
    final int labelVisibility = atomLabeller.getLabelVisibility(atom);
    final boolean showLonePairs = ((atom.getElectronProp() != 0) && (atom.getElectronProp() > -3));
    final boolean showRadical = (atom.getRadicalValue().getIntValue() > 0);
    return (labelVisibility != 0) || (atomIndex >= 0) || showLonePairs || showRadical;
  }

  /**
   * Per-atom font settings come from common, based on the atom's set in the document, with the
   * painter's cached settings as the base.
   */
  private FontSettings getFontSettingsForAtom(Graphics2D g, MolAtom a, MDocument doc) {
    return common.getAtomSetFontSettings(
            a,
            doc,
            getScale(),
            g,
            getFontSettings(g));
  }

  /**
   * Draws a red underline along the bottom of the label bounds, as thick as a bond line with round
   * ends, fogged by the atom's depth, on a graphics copy.
   */
  private void drawValenceErrorFeedback(Graphics2D graphics,
                                        int atomIndex,
                                        Rectangle2D labelBounds) {
    final Graphics2D g = (Graphics2D) graphics.create();
    setColor(g, Color.red, atomIndex);
    int labelY = (int) labelBounds.getMaxY();
    g.setStroke(new BasicStroke((float) getLineThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.drawLine((int) labelBounds.getMinX(), labelY, (int) labelBounds.getMaxX(), labelY);
    g.dispose();
  }

  /**
   * Needs error display enabled: both the valence error and the general error flags, or the
   * in-view flag. For an Sgroup atom the error comes from the whole Sgroup graph.
   */
  private boolean showValenceErrorMark(MolAtom a) {
    final boolean valenceErrorShowEnabled = (common.isValenceErrorVisible() && common.isErrorVisible()) ||
            common.isValenceErrorVisibleInView();
    final boolean atomHasValenceError = a instanceof SgroupAtom ?
            ((SgroupAtom) a).getSgroup().getSgroupGraph().hasValenceError() : a.hasValenceError();
    return valenceErrorShowEnabled && atomHasValenceError;
  }

  private void calcLonePairsAndRadicals(Graphics2D g,
                                        MolAtom a,
                                        int lp,
                                        boolean implh,
                                        Area atomLabelArea,
                                        Area chargeSign) {
    LonePairCalculator.calculateLonePairsAndRadicals(g, a, this, lp, implh, atomLabelArea, chargeSign);
  }

  /**
   * Draws a badge 1.4 times smaller than an atom shadow, with the number centered. x =
   * ceil(point.x − width/2) and y = floor(point.y + (ascent − descent)/2). For example, width 6,
   * ascent 8 and descent 2 at (50, 50) give (47, 53).
   */
  private void paintOrderSymbol(
          Graphics2D g,
          int order,
          Color fillColor,
          Color borderColor,
          Color atomColor,
          DPoint3 point) {
    paintAtomShadow(g, point, fillColor, borderColor, 1.4);
    g.setFont(getFontSettings(g).getSmallFont());

    final Color oldColor = g.getColor();
    g.setColor(atomColor);

    Rectangle2D orderBounds = getFontSettings(g).getBounds(
            String.valueOf(order),
            FontType.Small);

    float orderAscent = getFontSettings(g).getAscent(
            String.valueOf(order),
            FontType.Small);

    float orderDescent = getFontSettings(g).getDescent(
            String.valueOf(order),
            FontType.Small);

    drawString(g,
            String.valueOf(order),
            (int) Math.ceil(point.x - 0.5 * orderBounds.getWidth()),
            (int) Math.floor(point.y + (0.5 * orderAscent) - (0.5 * orderDescent)));

    g.setColor(oldColor);
  }

  /**
   * Bounds of the text laid out at the origin with centered position.
   */
  private Rectangle2D getTextBounds(Graphics2D g, String s) {
    TeXGraphicsConfiguration conf = new TeXGraphicsConfiguration(null, s, getFontSettings(g), LabelPosition.CENTER);
    TeXGraphics texG = TeXGraphicsFactory.getTeXGraphics(conf);
    return texG.getBounds2D(new Point2D.Double());
  }

  /**
   * Transforms p in place and draws s one ascent above it, without formatting; it clears the
   * background unless the painter is transparent.
   */
  public void drawTextNoSubscript(Graphics2D g, DPoint3 p, String s) {
    transformations.transform(p);
    drawTextWithoutFormatting(g, p.x, p.y - getFontSettings(g).getAscent(s, FontType.Normal), 0, null, s, !isTransparent());
  }

  /**
   * Turns off automatic formatting so the text is drawn as given, then delegates to drawText.
   */
  private void drawTextWithoutFormatting(Graphics2D g,
                                         double x,
                                         double y,
                                         int align,
                                         Color color,
                                         String s,
                                         boolean clearBackground) {
    SimpleTeXDocument std = new SimpleTeXDocument(s);
    std.disableAutoFormatting();
    drawText(g, x, y, align, color, std, s, clearBackground);
  }

  /**
   * align bit 1 keeps x as is, otherwise x + w/2 is used. Bit 2 moves y to y − h/2 + ascent,
   * otherwise y is used. The text box's top is then h above that y. For example, align 2, y 100, h
   * 20 and ascent 15 give 105 and a top of 85. Color and composite are restored afterwards.
   */
  private void drawText(Graphics2D g,
                        double x,
                        double y,
                        int align,
                        Color color,
                        SimpleTeXDocument doc,
                        String source,
                        boolean clearBackground) {

    Color prevcolor = g.getColor();
    int ascent = (int) getFontSettings(g).getAscent(doc.getDeFormattedContent(), FontType.Normal);
    SimpleTeXGraphics texG = new SimpleTeXGraphics(doc, paintSettings.getFontSettings(), source);

    int w = texG.getBounds(new Point2D.Double()).width;
    int h = texG.getBounds(new Point2D.Double()).height;

    // pixelation of raw coordinates
    final int textCoordX = (int) ((align & 1) != 0 ? Math.round(x) : Math.round(x + 0.5 * w));
    final int textCoordY = (int) ((align & 2) != 0 ? Math.round(y - 0.5 * h + ascent) : Math.round(y));
    Point2D.Double location = new Point2D.Double(textCoordX, textCoordY - h);

    texG.setLocation(location);

    g.setColor((color != null) ? color : prevcolor);

    Composite comp = g.getComposite();
    if (common.getPngTransparency()) {
      g.setComposite(AlphaComposite.SrcOut);
    }

    if (clearBackground) {
      texG.paintComponent(location, g, g.getColor(), g.getBackground());
    } else {
      texG.paintComponent(location, g, g.getColor(), null);
    }

    g.setComposite(comp);

    g.setColor(prevcolor);
  }

  public static DPoint3 crossing(MoleculeGraph m, MolBond b, MolBond bb) {
    return BondPainter.crossing(m, b, bb);
  }

  /**
   * Drops the cached fonts and rebuilds them at once for the current scale.
   */
  public void resetFonts() {
    setFontSettings();
  }

  /**
   * Derives a font of the given style and size from common's base font.
   */
  public static Font makeFont(int style, int size, MolPainterCommon common) {
    return common.getBaseFontSettings().getFont().deriveFont(style, size);
  }

  private int getDim(MoleculeGraph mol, int opts) {
    return getDim(mol, opts, transformations.getViewTransform());
  }

  /**
   * 2 only for a non-3D molecule that is not drawn as ball-and-stick in an unrotated view;
   * otherwise 3.
   */
  private static int getDim(MoleculeGraph mol,
                            int opts,
                            CTransform3D t) {
    return (mol.getDim() != 3 && RenderingStyle.get(opts) != RenderingStyle.BALLSTICK && !t.is3d()) ? 2 : 3;
  }

  /**
   * Resets only the scale parts of the view transform and its inverse, then recomputes bounds; the
   * painter scale is unchanged.
   */
  public void initZoom() {
    transformations.getViewTransform().setScale(1.0);
    transformations.getInvViewTransform().setScale(1.0);
    moleculeBoundProvider.updateBounds();
  }

  /**
   * Maps the whole page grid to screen, shifts it by the corner, maps it back, and returns its
   * size in molecule units rounded up. A null document gives 0 × 0; page settings must be present.
   */
  public Dimension calcMolMultipageRectangle(MDocument document) {
    if (document == null) {
      return new Dimension(0, 0);
    }

    final DPoint3 upperLeft = document.getPageSettings().getUpperLeftPoint();
    double w = document.getPageSettings().getWidth() * document.getPageSettings().getColumnCount();
    double h = document.getPageSettings().getHeight() * document.getPageSettings().getRowCount();
    Point p1 = getGraphicalIntCoordinates(upperLeft.x, upperLeft.y, 0.0);
    Point p2 = getGraphicalIntCoordinates(upperLeft.x + w, upperLeft.y + h, 0);
    DPoint3 mp1 = calcMolP(p1.x - getCorner().x, p1.y - getCorner().y);
    DPoint3 mp2 = calcMolP(p2.x - getCorner().x, p2.y - getCorner().y);
    return new Dimension((int) Math.ceil(Math.abs(mp1.x - mp2.x)), (int) Math.ceil(Math.abs(mp1.y - mp2.y)));
  }

  /**
   * Intersects the painted bounds with the page grid on screen, maps the two corners back to
   * molecule space, and returns that size rounded up.
   */
  public Dimension calcMolMultipageBoundingRectangle(MDocument document) {
    if (document == null) {
      return new Dimension(0, 0);
    }

    final DPoint3 upperLeft = document.getPageSettings().getUpperLeftPoint();
    double w = document.getPageSettings().getWidth() * document.getPageSettings().getColumnCount();
    double h = document.getPageSettings().getHeight() * document.getPageSettings().getRowCount();
    Rectangle r1 = getBounds();
    Point p1 = getGraphicalIntCoordinates(upperLeft.x, upperLeft.y, 0.0);
    Point p2 = getGraphicalIntCoordinates(upperLeft.x + w, upperLeft.y + h, 0);
    int xmin = Math.max(r1.x, p1.x);
    int ymin = Math.max(r1.y, p1.y);
    int xmax = Math.min(r1.x + r1.width, p2.x);
    int ymax = Math.min(r1.y + r1.height, p2.y);
    DPoint3 mp1 = calcMolP(xmax, ymax);
    DPoint3 mp2 = calcMolP(xmin, ymin);
    return new Dimension((int) Math.ceil(Math.abs(mp1.x - mp2.x)), (int) Math.ceil(Math.abs(mp1.y - mp2.y)));
  }

  /**
   * Screen position of the selected page's upper-left corner, using the same column and row split
   * as paintSelectedPage.
   */
  public DPoint3 getSelectedMultipageCell(PageSettings ps) {
    DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
    final int column = ps.getSelectedPage() % ps.getColumnCount();
    final int row = ps.getSelectedPage() / ps.getColumnCount();
    upperLeft.x += column * ps.getWidth();
    upperLeft.y += row * ps.getHeight();
    transformations.transform(upperLeft);
    return upperLeft;
  }

  /**
   * Screen size of one page, truncated to whole pixels.
   */
  public Dimension getMultipageCellBounds(PageSettings ps) {
    Dimension bounds = new Dimension(0, 0);
    DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
    DPoint3 bottomRight = new DPoint3(upperLeft.x + ps.getWidth(), upperLeft.y + ps.getHeight(), upperLeft.z);
    transformations.transform(upperLeft);
    transformations.transform(bottomRight);
    bounds.height = (int) Math.abs(upperLeft.y - bottomRight.y);
    bounds.width = (int) Math.abs(upperLeft.x - bottomRight.x);
    return bounds;
  }

  /**
   * Scale factor that fits one page into the given width with 5 pixels spare. For example, width
   * 805 and a page 400 pixels wide on screen give 2.0. getHeightFitScale does the same for height.
   */
  public double getWidthFitScale(Dimension size, MDocument document) {
    PageSettings ps = document.getPageSettings();
    DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
    DPoint3 bottomRight = new DPoint3(upperLeft.x + ps.getWidth(), upperLeft.y + ps.getHeight(), upperLeft.z);
    transformations.transform(upperLeft);
    transformations.transform(bottomRight);
    double w = Math.abs(upperLeft.x - bottomRight.x);
    return (size.width - 5) / w;
  }

  public double getHeightFitScale(Dimension size, MDocument document) {
    PageSettings ps = document.getPageSettings();
    DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
    DPoint3 bottomRight = new DPoint3(upperLeft.x + ps.getWidth(), upperLeft.y + ps.getHeight(), upperLeft.z);
    transformations.transform(upperLeft);
    transformations.transform(bottomRight);
    double h = Math.abs(upperLeft.y - bottomRight.y);
    return (size.height - 5) / h;
  }

  /**
   * Selects the page under the canvas center, clamped to the grid. For example, center x 450, grid
   * left 50 and page width 200 give column 2. The int cast truncates toward zero, so a fraction
   * such as −0.5 gives 0 before clamping.
   */
  public void updateMultipage(PageSettings ps, Dimension size) {
    double cx = size.width / 2.0, cy = size.height / 2.0;

    DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
    DPoint3 bottomRight = new DPoint3(upperLeft.x + ps.getWidth(),
            upperLeft.y + ps.getHeight(),
            upperLeft.z);

    transformations.transform(upperLeft);
    transformations.transform(bottomRight);
    double w = Math.abs(upperLeft.x - bottomRight.x);
    double h = Math.abs(upperLeft.y - bottomRight.y);
    int column = (int) ((cx - upperLeft.x) / w);
    int row = (int) ((cy - upperLeft.y) / h);

    if (row < 0) {
      row = 0;
    }
    if (row >= ps.getRowCount()) {
      row = ps.getRowCount() - 1;
    }
    if (column < 0) {
      column = 0;
    }
    if (column >= ps.getColumnCount()) {
      column = ps.getColumnCount() - 1;
    }
    ps.setSelectedPage(row * ps.getColumnCount() + column);
  }

  /**
   * Clears a strip 1.5 font sizes tall at the bottom of the area with the background color, then
   * writes the string half a font size in from the left and bottom edges.
   */
  public void paintMultipageInfo(Graphics2D g, Dimension size, String string) {
    Color oldColor = g.getColor();
    Font oldFont = g.getFont();
    g.setFont(getCommon().getBaseFontSettings().getFont());
    g.setColor(getBackground());

    g.fillRect(0, size.height - (int) (getCommon().getBaseFontSettings().getFont().getSize() * 1.5), size.width, size.height);
    g.setColor(oldColor);
    int m = (int) (getCommon().getBaseFontSettings().getFont().getSize() * 0.5);
    drawString(g, string, m, size.height - m);
    g.setFont(oldFont);
  }

  /**
   * Bold width of the label text, e.g. "  R3 = ", or "  R = " for id 0.
   */
  private double getRgroupLabelWidth(int rgid) {
    final String s = rgid != 0 ?
            ("  R" + rgid + " = ") : "  R = ";
    return getFontSettings(null).getBounds(s, FontType.Bold).getWidth();
  }

  /**
   * Fits the fragments into the canvas. Bounds, widened to the left for an R-group label, give a
   * zoom factor that is the smaller of the width and height ratios. For example, a 400 × 300
   * canvas and 200 × 100 bounds give min(2, 3) = 2. Bounds are then recomputed at the new scale
   * and the rectangle is shifted so the fragment is centered.
   */
  public Rectangle fitFragment(MoleculeGraph[] molgs,
                               int id,
                               Dimension canvasSize) {
    setCentralized(false);

    boolean isScaffold = id == 0;

    Rectangle bounds = calcBoundsForMultipleFragments(molgs, isScaffold);
    bounds = moveBoundsOfRgroups(bounds, isScaffold, id);

    double mw = canvasSize.getWidth() / bounds.getWidth();
    double mh = canvasSize.getHeight() / bounds.getHeight();
    double m = Math.min(mw, mh);
    setScale(getScale() * m);

    bounds = calcBoundsForMultipleFragments(molgs, isScaffold);
    bounds = moveBoundsOfRgroups(bounds, isScaffold, id);

    final int boundsx = (int) (bounds.getX() - (canvasSize.getWidth() - bounds.getWidth()) / 2.0);
    final int boundsy = (int) (bounds.getY() - (canvasSize.getHeight() - bounds.getHeight()) / 2.0);

    return new Rectangle(boundsx, boundsy,
            (int) Math.ceil(bounds.getWidth()),
            (int) Math.ceil(bounds.getHeight()));
  }

  /**
   * For R-groups (id not 0) the box grows to the left by the label width, so "Rn = " fits beside
   * the fragment.
   */
  private Rectangle moveBoundsOfRgroups(Rectangle bounds,
                                        boolean isScaffold,
                                        int id) {
    int labelWidth = 0;
    int boundsx = (int) bounds.getX();
    int boundswidth = (int) Math.ceil(bounds.getWidth());
    int boundsheight = (int) Math.ceil(bounds.height);

    if (!isScaffold) {
      labelWidth = (int) Math.ceil(getRgroupLabelWidth(id));

      boundsx -= labelWidth;
      boundswidth += labelWidth;
    }

    return new Rectangle(boundsx, bounds.y, boundswidth, boundsheight);
  }

  /**
   * Union of simple bounds, enlarged for 3D rotation; R-logic is included only for the scaffold.
   * An empty array gives a 0 × 0 rectangle.
   */
  private Rectangle calcBoundsForMultipleFragments(MoleculeGraph[] molgs, boolean isScaffold) {
    BoundCalculationSettings settings = new BoundCalculationSettings();
    settings.setEnlargeFor3dRot(true);
    settings.setCalcRlogic(isScaffold);

    Rectangle2D bound = null;

    for (MoleculeGraph molg : molgs) {
      Rectangle2D b = moleculeBoundProvider.getSimpleBoundsFor(
              molg,
              settings);

      if (bound == null) {
        bound = b;
      } else {
        bound.add(b);
      }
    }

    if (bound != null) {
      return bound.getBounds();
    }

    return new Rectangle(0, 0, 0, 0);
  }

  /**
   * Requests one alignment on the next paintDocument.
   */
  public void setToAlignNameTextBox() {
    nameTextBoxAligned = false;
  }

  /**
   * Walks objects from the last one down. The first name text box met is aligned, then the flag
   * blocks the rest, so only the highest-indexed box is aligned.
   */
  private void alignNameTextBox(Graphics2D g, MDocument doc) {
    if (doc == null) {
      return;
    }

    final MoleculeGraph molg = doc.getMainMoleculeGraph();

    if (molg != null && molg instanceof Molecule) {
      final Molecule mol = (Molecule) molg;

      for (int i = doc.getObjectCount() - 1; i >= 0; i--) {
        if ((doc.getObject(i) instanceof MNameTextBox) && !nameTextBoxAligned) {
          MNameTextBox textBox = (MNameTextBox) doc.getObject(i);
          alignNameBox(g, mol, textBox);
          nameTextBoxAligned = true;
        }
      }
    }
  }

  /**
   * Places the box beneath the molecule's bounds and centers it horizontally. dx = |text width −
   * molecule width| / 2 moves the left edge; for example, molecule width 10 and text width 6 give
   * x + 2, so the box spans x + 2 to x + 8. A zero stored height becomes two line heights in
   * molecule units. Without auto align the old position stays; without auto resize the old size
   * stays.
   */
  public void alignNameBox(Graphics2D g,
                           Molecule mol,
                           MNameTextBox textBox) {
    if (!textBox.isAutoAlign() && !textBox.isAutoResize()) {
      return;
    }

    double textBoxWidth = 0;
    double textBoxHeight = 0;
    double x = 0;
    double y = 0;

    BoundCalculationSettings settings = new BoundCalculationSettings();
    settings.setEnlargeFor3dRot(true);

    Rectangle2D calcedBounds = moleculeBoundProvider.getSimpleBoundsFor(mol, settings);

    DPoint3 leftLowerCorner = new DPoint3(calcedBounds.getMinX(), calcedBounds.getMaxY(), 0);
    transformations.invTransform(leftLowerCorner);
    DPoint3 upperRightCorner = new DPoint3(calcedBounds.getMaxX(), calcedBounds.getMinY(), 0);
    transformations.invTransform(upperRightCorner);

    x = leftLowerCorner.x;
    y = leftLowerCorner.y;

    double boundingBoxWidth = upperRightCorner.x - leftLowerCorner.x;

    textBoxWidth = textBox.calcWidth(g);
    textBoxHeight = Math.abs(textBox.getPoint(0).getLocation().y - textBox.getPoint(2).getLocation().y);
    textBoxHeight = (textBoxHeight == 0) ? 2 * getFontSettings(g).getHeight(null, FontType.Normal) / getScale() : textBoxHeight;

    double dx = Math.abs(textBoxWidth - boundingBoxWidth) / 2;
    x += (textBoxWidth > boundingBoxWidth) ? -dx : dx;

    if (!textBox.isAutoAlign()) {
      x = textBox.getPoint(0).getLocation().x;
      y = textBox.getPoint(0).getLocation().y;
    }

    if (!textBox.isAutoResize()) {
      textBoxWidth = Math.abs(textBox.getPoint(0).getLocation().x - textBox.getPoint(2).getLocation().x);
      textBoxHeight = Math.abs(textBox.getPoint(0).getLocation().y - textBox.getPoint(2).getLocation().y);
    }

    MPoint p1 = new MPoint(x, y);
    MPoint p2 = new MPoint(x + textBoxWidth, y - textBoxHeight);

    // The auto-resize flag is saved around setCorners and restored afterwards, so setting the
    // corners does not change it. Auto height is turned on only while auto resize is set.
    final boolean oldResizingBehavior = textBox.isAutoResize();
    textBox.setCorners(p1, p2);
    textBox.setAutoResize(oldResizingBehavior);
    if (textBox.isAutoResize()) {
      textBox.setAutoHeight(true);
    }
    textBox.setAutoResize(oldResizingBehavior);
  }

  /**
   * Gives the color collection back to common's map when the painter is collected. Any exception
   * is logged rather than thrown, so the superclass finalize still runs.
   */
  @Override
  protected void finalize() throws Throwable {
    if (common != null) {
      try {
        common.removeColorCollectionFromMap(paintSettings.getColors());
      } catch (Exception e) {
        MarvinLogger.getMarvinLogger().throwing(MolPainter.class.getSimpleName(), "finalize", e);
      }
    }

    super.finalize();
  }

  public boolean isTransparent() {
    return isTransparent;
  }

  public void setTransparent(boolean transparency) {
    this.isTransparent = transparency;
  }

  private LinePainter createDefaultLinePainter() {
    return new LinePainter(getLineThickness());
  }

  /**
   * With PNG transparency the string is drawn with SrcOut, and the caller's composite is restored
   * afterwards.
   */
  @Override
  public void drawString(Graphics2D g, String str, int x, int y) {
    final Composite comp = g.getComposite();
    if (common.getPngTransparency()) {
      g.setComposite(AlphaComposite.SrcOut);
    }
    g.drawString(str, x, y);
    g.setComposite(comp);
  }

  public AtomLabeller getAtomLabeller() {
    return atomLabeller;
  }

  public GraphicalPointCalculator getGraphicalPointCalculator() {
    return graphicalPointCalculator;
  }

  /**
   * Switches the current color collection between delete-mode and basic colors in place, in
   * addition to recording the flag.
   */
  public void setPaintWarning(boolean paintWarning) {
    this.paintWarnings = paintWarning;
    if (paintWarning) {
      paintSettings.getColors().toDeleteModeColorCollection();
    } else {
      paintSettings.getColors().toBasicColorCollection();
    }
  }

  public boolean isPaintWarning() {
    return paintWarnings;
  }

  public void setBondLength(double bondLength) {
    common.setBondLength(bondLength);
    moleculeBoundProvider.updateBounds();
  }

  /**
   * Clearing first forces getFontSettings to build new settings for the current scale, with no
   * Graphics2D.
   */
  private void setFontSettings() {
    paintSettings.setFontSettings(null);
    paintSettings.setFontSettings(getFontSettings());
  }

  /**
   * Shades every atom and bond of the document's main graph in one color, using the same shadow
   * routines as the checker marks.
   */
  public void paintShadowOnDocument(Graphics2D g, MDocument doc, Color c) {
    final MoleculeGraph molg = doc.getMainMoleculeGraph();
    final MolAtom[] atoms = molg.getAtomArray();
    final MolBond[] bonds = molg.getBondArray();

    if (atoms != null) {
      for (MolAtom atom : atoms) {
        paintAtomShadow(g, atom, c);
      }
    }

    if (bonds != null) {
      for (MolBond bond : bonds) {
        bondPainter.paintBondShadow(g, bond, c);
      }
    }
  }

}
