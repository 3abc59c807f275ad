/*
 * Paints selection feedback over the molecule drawing in one colour. That colour is chosen from
 * the background brightness and whether the rubber tool is active. Selected atoms and selected
 * NoStructure objects get filled discs, bonds with both ends selected get widened copies of their
 * own shapes, and selected MObjects are passed to an MObjectHighlighter. The document and
 * transformations start as an empty document and default transformations. The common settings have
 * no default, and bond feedback reads them on every paint, so withCommon must be called before
 * painting.
 */
package beldetia.marvin.paint.internal.canvas.layers;

import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphics.mobject.highlight.MObjectHighlighter;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.factory.BondRepresentationFactorySelector;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.BondRepresentation;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.struc.BondType;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class SelectionLayer implements Layer
{
    private MDocument document = new MDocument(new MoleculeGraph());
    private MolPainterTransformations transformations =
            new MolPainterTransformations();
    private EditorTool currentTool;
    private MolPainterCommon common;

    @Override
    public void paintToGraphics(Graphics2D g, PaintSettings paintSettings)
    {
        // Everything is drawn on a copy, so the colour set here stays local and dispose releases
        // it.
        Graphics2D graphics = (Graphics2D) g.create();
        setSelectionColor(paintSettings, graphics);

        // Atom discs come first, then bonds, NoStructure discs and MObjects, each later pass
        // drawing over the earlier ones.
        paintAtomFeedback(paintSettings, graphics);
        paintBondFeedback(paintSettings, graphics);
        paintNoStructureFeedback(paintSettings, graphics);
        paintMObjectFeedback(graphics);
        graphics.dispose();
    }


    private void paintNoStructureFeedback(PaintSettings paintSettings, Graphics2D graphics)
    {
        for (NoStructure ns : NoStructure.getAllFromDocument(document)) {
            if (ns.isSelected()) {
                Point2D center = transformations.transform(ns.getLocation());
                // This radius scales with the paint settings scale, while atom discs use the
                // transform scale. At scale 20 the disc is 15.4 pixels in radius and 30.8 across.
                double r = 0.77 * paintSettings.getScale();
                // Ellipse2D takes its top-left corner, so the centre is shifted by r on both axes.
                Ellipse2D atomSelection = new Ellipse2D.Double(center.getX() - r,
                                                               center.getY() - r,
                                                               2.0 * r, 2.0 * r);
                graphics.fill(atomSelection);
            }
        }
    }


    private void paintMObjectFeedback(Graphics2D graphics)
    {
        MObjectHighlighter highlighter = new MObjectHighlighter();
        for (MObject object : document.getAllObjects()) {
            // Only objects the highlighter accepts are painted, so selected objects of other kinds
            // get no feedback here.
            if (object.isSelected() && highlighter.accept(object)) {
                highlighter.paintSelectionFeedback(graphics, transformations, object);
            }
        }
    }

    private void paintBondFeedback(PaintSettings paintSettings, Graphics2D g)
    {
        // The configurer captures the current colour of g as its forced colour, so
        // setSelectionColor must already have run on g.
        BondConfigurer configurer = setupBondShapeGenerator(g, transformations);
        Graphics2D graphics = (Graphics2D) g.create();
        for (MolBond bond : document.getMainMoleculeGraph().getBondArray()) {
            // Bonds registered as S-group bonds are skipped. Any other bond is highlighted only
            // when both of its atoms are selected, so a bond with just one selected end stays
            // unmarked.
            if (!SgroupBondUtil.isBondRegisteredAsSgroupBond(bond)
                    && bond.getAtom1().isSelected()
                    && bond.getAtom2().isSelected()) {
                int oldType = bond.getType();
                // Bonds that are single-or-aromatic or double-or-aromatic are briefly retyped as
                // aromatic. Their feedback shape is then built as an aromatic bond.
                if (bond.getBondType() == BondType.SINGLE_OR_AROMATIC
                        || bond.getBondType() == BondType.DOUBLE_OR_AROMATIC) {
                    bond.setType(MolBond.AROMATIC);
                }
                BondRepresentation representation =
                        BondRepresentationFactorySelector.createBondShape(
                                bond, configurer);
                representation.paint(graphics);
                // The original type is restored right after painting, so the model keeps its bond
                // type once this pass ends.
                bond.setType(oldType);
            }
        }
        graphics.dispose();
    }

    private BondConfigurer setupBondShapeGenerator(Graphics2D g,
                                                   MolPainterTransformations
                                                           transformations)
    {
        // This half width is added to the wire, stick and bold widths, which makes the selection
        // shape wider than the bond drawn beneath it.
        double radius = 0.385;
        MolPainterCommon selectionCommon = new MolPainterCommon(common);
        // The hash spacing is set to zero and the any-bond style to solid, which changes how those
        // bond styles are drawn for the selection shape.
        selectionCommon.setBondHashSpacing(0);
        selectionCommon.setWireThickness(common.getWireThickness() + radius);
        selectionCommon.setStickThickness(common.getStickThickness() + radius);
        selectionCommon.setBoldBondWidth(radius + common.getBoldBondWidth());
        selectionCommon.setAnyBond(AnyBondStyle.SOLID.name());
        BondConfigurer configuration = new BondConfigurer(
                transformations.getTransformScale(),
                selectionCommon,
                new GraphicalPointCalculator(selectionCommon, transformations),
                selectionCommon.getBaseFontSettings(),
                new ColorCollection(Color.BLACK),
                0.0, 0.0);
        // A forced colour replaces the black colour collection, so every bond shape is filled in
        // the selection colour.
        configuration.setForcedColor(g.getColor());
        configuration.disableCapCalculation();
        return configuration;

    }

    private void paintAtomFeedback(PaintSettings paintSettings, Graphics2D graphics)
    {
        for (MolAtom atom : document.getMainMoleculeGraph().getAtomArray()) {
            if (atom.isSelected()) {
                Point2D center = transformations.transform(atom.getLocation());
                // The disc radius is a fixed model length times the view scale. At scale 30, r is
                // about 15.4 pixels, which gives a disc about 30.8 pixels across.
                double r = 0.5133333333333333 * transformations.getTransformScale();
                Ellipse2D atomSelection = new Ellipse2D.Double(center.getX() - r,
                                                               center.getY() - r, 2.0 * r, 2.0 * r);
                graphics.fill(atomSelection);
            }
        }
    }

    /**
     * Sets the color for paint the selection according to the background color.
     */
    private void setSelectionColor(PaintSettings paintSettings, Graphics2D graphics)
    {
        // Four colours are possible: a light or dark background combined with the rubber tool or
        // any other tool. A null tool counts as not rubber.
        if (ColorCollection.isLight(paintSettings.getColors().getBackground())) {
            if (currentTool != null && currentTool.isRubber()) {
                graphics.setColor(SelectionDisplayConstants.LIGHTBG_RUBBER_COLOR);
            } else {
                graphics.setColor(SelectionDisplayConstants.LIGHTBG_SELECTION_COLOR);
            }
        } else {
            if (currentTool != null && currentTool.isRubber()) {
                graphics.setColor(SelectionDisplayConstants.DARKBG_RUBBER_COLOR);
            } else {
                graphics.setColor(SelectionDisplayConstants.DARKBG_SELECTION_COLOR);
            }
        }
    }

    /**
     * A null document is not guarded against, and every paint pass reads the document.
     */
    public SelectionLayer withDocument(MDocument document)
    {
        this.document = document;
        return this;
    }

    public SelectionLayer withTransformations(
            MolPainterTransformations transformations)
    {
        this.transformations = transformations;
        return this;
    }

    public SelectionLayer withCommon(MolPainterCommon common)
    {
        this.common = common;
        return this;
    }

    public SelectionLayer withTool(EditorTool currentTool)
    {
        this.currentTool = currentTool;
        return this;
    }
}
