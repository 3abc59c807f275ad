/*
 * Paints hover feedback for the sketch editor. It marks the object under the pointer and draws the
 * axes along which a dragged fragment would join or merge with the existing molecule.
 * paintToGraphics works on a copy of the graphics, so nothing leaks to other layers: it picks a
 * colour from the background brightness and the rubber tool, lets the pointed object paint its own
 * marker, then draws the join axes. The context, transformations, common and tool are set only
 * through the with* methods, and all four are read during painting, so the chain must run first.
 */
package beldetia.marvin.paint.internal.canvas.layers;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.util.join.MolJoin;
import beldetia.marvin.sketch.util.join.OwnMultiCenterFilter;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

public class HighLightLayer implements Layer
{
    private EditorContext context;
    private MolPainterTransformations transformations;
    private EditorTool currentTool;
    private MolPainterCommon common;

    @Override
    public void paintToGraphics(Graphics2D g, PaintSettings paintSettings)
    {
        // The copy takes the colour and stroke changes made below, and dispose at the end releases
        // it, leaving the caller's graphics untouched.
        Graphics2D graphics = (Graphics2D) g.create();
        setSelectionColor(paintSettings, graphics);
        PointedObject pointedObject = context.getPointedObject();
        if (pointedObject != null) {
            pointedObject.paintMarker(graphics, common, transformations,
                    context.getDocument());
        }
        // Join axes are painted after the marker, so their own colour never affects the marker.
        highlightJoinPoints(graphics);
        graphics.dispose();
    }

    private void highlightJoinPoints(Graphics2D graphics)
    {
        // Join points are shown only with the selector tool or when the tool points at nothing.
        // Both the current fragment's main graph and the piece are checked, so two sets of axes
        // can appear at once.
        if (currentTool.isSelector()
                || currentTool.getPointedObject(transformations) == null) {
            if (currentTool.getCurrentFragment() != null) {
                highlightForFragment(graphics,
                        currentTool.getCurrentFragment().getMainMoleculeGraph());
            }
            if (currentTool.getPiece() != null) {
                highlightForFragment(graphics, currentTool.getPiece());
            }
        }
    }

    private void highlightForFragment(Graphics2D graphics, MoleculeGraph fragment)
    {
        // move mode 2 or an enabled fragment rotation uses the joint atom
        MolAtom joint = currentTool.getMoveMode() == 2
                || currentTool.isCurrentFragmentRotationEnabled()
                ? currentTool.getJointAtom() : null;
        // The stick and merge distances from the context, together with the view transform, decide
        // which atom pairs of the fragment and the contained molecule count as join points.
        MolJoin join = new MolJoin(context.getContainedMolecule(),
                fragment,
                context.getStickDistance(),
                context.getMergeDistance(),
                joint,
                transformations.getViewTransform());
        OwnMultiCenterFilter filter = new OwnMultiCenterFilter(
                context.getContainedMolecule());
        // This colour replaces the selection colour on the copied graphics, so every axis drawn
        // below uses it.
        graphics.setColor(HighlightDisplayConstants.MERGE_JOIN_COLOR);
        List<MolAtom> primaryJoinPoints = join.getPrimaryJoinPoints(filter);
        highlightAtomPairs(graphics, primaryJoinPoints,
                HighlightDisplayConstants.PRIMARY_JOIN_HIGHLIGHT_RADIUS);
        List<MolAtom> secondaryJoinPoints = join.getSecondaryJoinPoints(filter);
        // The secondary axes use a narrower radius (77/300 against 77/200) and are drawn after the
        // primary ones.
        highlightAtomPairs(graphics, secondaryJoinPoints,
                HighlightDisplayConstants.SECONDARY_JOIN_HIGHLIGHT_RADIUS);
    }

    private void highlightAtomPairs(Graphics2D graphics,
                                    List<MolAtom> joinPoints, double radius)
    {
        if (joinPoints != null) {
            // The list is read as consecutive pairs, and the bound size - 1 drops an unpaired last
            // element. For 5 points, only (0,1) and (2,3) are drawn, and point 4 is skipped. A
            // null list draws nothing.
            for (int i = 0; i < joinPoints.size() - 1; i += 2) {
                MolAtom atom1 = joinPoints.get(i);
                MolAtom atom2 = joinPoints.get(i + 1);
                drawJoinAxis(graphics, atom1, atom2, radius);
            }
        }
    }

    private void drawJoinAxis(Graphics2D graphics, MolAtom atom1, MolAtom atom2,
                              double radius)
    {
        Stroke oldStroke = graphics.getStroke();
        // The radius is in model units, so it is doubled to a full width and scaled to pixels. For
        // the primary radius 0.385 at scale 20, the stroke is 15.4 pixels wide.
        float strokeWidth = (float) (radius * 2.0 * transformations.getTransformScale());
        // Round caps extend each end by half the width, so the axis also covers both atom centres
        // as discs.
        graphics.setStroke(new BasicStroke(strokeWidth,
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        Point2D atom1Location = transformations.transform(atom1.getLocation());
        Point2D atom2Location = transformations.transform(atom2.getLocation());
        graphics.draw(new Line2D.Double(atom1Location, atom2Location));
        // The earlier stroke is restored so each call starts from the same state. The width
        // depends on the radius, so it can differ from one call to the next.
        graphics.setStroke(oldStroke);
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
                graphics.setColor(HighlightDisplayConstants.LIGHTBG_RUBBER_COLOR);
            } else {
                graphics.setColor(HighlightDisplayConstants.LIGHTBG_HIT_COLOR);
            }
        } else {
            if (currentTool != null && currentTool.isRubber()) {
                graphics.setColor(HighlightDisplayConstants.DARKBG_RUBBER_COLOR);
            } else {
                graphics.setColor(HighlightDisplayConstants.DARKBG_HIT_COLOR);
            }
        }
    }


    public HighLightLayer withEditorContext(EditorContext context)
    {
        this.context = context;
        return this;
    }

    public HighLightLayer withTransformations(
            MolPainterTransformations transformations)
    {
        this.transformations = transformations;
        return this;
    }

    public HighLightLayer withCommon(MolPainterCommon common)
    {
        this.common = common;
        return this;
    }

    public HighLightLayer withTool(EditorTool currentTool)
    {
        this.currentTool = currentTool;
        return this;
    }
}
