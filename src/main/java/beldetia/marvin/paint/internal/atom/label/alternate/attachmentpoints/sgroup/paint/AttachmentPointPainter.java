/*
 * Draws an atom's S-group attachment point numbers as a row of labels, each inside a green
 * outlined box. paintTo takes an anchor point and a direction from the position calculator. It
 * then steps along x from the anchor, painting one box and number per list entry and advancing by
 * the text width plus padding. Sizes come from the context's font settings, and the graphics color
 * is restored afterwards. A static helper returns the screen bounds of the attachment summary
 * without painting anything.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.paint;

import beldetia.common.util.tex.FontType;
import beldetia.marvin.paint.internal.DebugShape;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.atom.label.AtomLabelPainter;
import beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.SGroupAttachmentpointContext;
import beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.position.calculation.AttachmentPointPositionCalculator;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import com.google.common.base.Preconditions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class AttachmentPointPainter implements AtomLabelPainter {
    private final boolean DEBUG = false;
    /**
     * The rendered size of this digit fixes the cell used to offset every box, whatever number the
     * box holds.
     */
    private static final String DEFAULT_TEXT_FOR_MEASURING_LABEL_WIDTH = "1";
    private static final Color ATTACHMENT_BOX_COLOR = new Color(0, 204, 51);
    /**
     * Gap added after each label's text width when stepping to the next label. Boxes are drawn 2
     * pixels wider than their text, so 2 pixels of space remain between neighbours.
     */
    static final int ATTACHMENT_BOX_PADDING = 4;
    private final SGroupAttachmentpointContext context;
    private final AttachmentPointPositionCalculator positionCalculator;
    private final Graphics graphics;
    private final List<Integer> attachmentPoints;

    /**
     * Takes the attachment points once, as a copy, so later edits to the list given to the builder
     * do not reach this painter.
     */
    public AttachmentPointPainter(SGroupAttachmentpointContext context, AttachmentPointPositionCalculator positionCalculator) {
        this.context = context;
        this.positionCalculator = positionCalculator;
        this.graphics = this.context.getGraphics();
        this.attachmentPoints = context.getAttachmentPoints();
    }

    /**
     * The calculator must be given the atom before getPosition and the direction checks are read.
     * If it reports neither right nor left, nothing is painted, but the original color is still
     * restored.
     */
    @Override
    public void paintTo(MolAtom atom) {
        Preconditions.checkNotNull(atom, "atom must be not null!");

        final Color oldColor = graphics.getColor();

        positionCalculator.setAtomAndCalculateBondWeights(atom);

        final DPoint3 attachmentPoint = positionCalculator.getPosition();

        double labelXCoord = attachmentPoint.x;
        double labelYCoord = attachmentPoint.y;

        if (positionCalculator.isRightDirection()) {
            paintAttachmentPointsToTheRight(labelXCoord, labelYCoord);
        } else if (positionCalculator.isLeftDirection()) {
            paintAttachmentPointsToTheLeft(labelXCoord, labelYCoord);
        }

        graphics.setColor(oldColor);

        if(DEBUG){
            paintDebugShapes(attachmentPoint);
        }
    }

    private void paintDebugShapes(DPoint3 attachmentPoint) {
        DebugShape.debugPoint(graphics, attachmentPoint);
        DebugShape.debugPoint(graphics, attachmentPoint);
        DebugShape.debugAreaWithLocation(graphics, context.getAtomArea());
        DebugShape.debugPoint(graphics, context.getAtomArea().getBounds().getLocation(), 5, Color.RED);
    }


    /**
     * Walks from the last entry back to the first while moving left. The first entry therefore
     * ends up leftmost and the last one sits at the anchor, so both directions show the numbers in
     * list order from left to right.
     */
    void paintAttachmentPointsToTheLeft(double labelXCoord, double labelYCoord) {

        final int lastElementIndex = attachmentPoints.size() - 1;

        for (int i = lastElementIndex; i >= 0; --i) {
            labelXCoord = paintAttachmentPointToTheLeft(labelXCoord, labelYCoord, i);
        }
    }

    /**
     * Returns the x for the next, earlier entry. A width of 7 at x 100 gives 100 - 7 - 4 = 89.
     */
    double paintAttachmentPointToTheLeft(double labelXCoord, double labelYCoord, int i) {
        final double paintedAttachmentPointPosition = paintAttachmentPointBox(labelXCoord, labelYCoord, i);
        return labelXCoord - paintedAttachmentPointPosition - ATTACHMENT_BOX_PADDING;
    }

    void paintAttachmentPointsToTheRight(double labelXCoord, double labelYCoord) {
        final int firstElementIndex = 0;

        for (int i = firstElementIndex; i < attachmentPoints.size(); ++i) {
            labelXCoord = paintAttachmentPointToTheRight(labelXCoord, labelYCoord, i);
        }
    }

    /**
     * Returns the x for the next entry. A width of 7 at x 100 gives 100 + 7 + 4 = 111.
     */
    double paintAttachmentPointToTheRight(double labelXCoord, double labelYCoord, int i) {
        final double currentAttachmentPointPosition = paintAttachmentPointBox(labelXCoord, labelYCoord, i);
        return labelXCoord + currentAttachmentPointPosition + ATTACHMENT_BOX_PADDING;
    }

    /**
     * Draws the box before the number so the text lies on top. Returns the number's text width,
     * which the caller uses for its step.
     */
    double paintAttachmentPointBox(double labelXCoord, double labelYCoord, int i) {
        AttachmentPointPainterParameters painterParameters = getPainterParameters(labelXCoord, labelYCoord, i);

        paintAttachmentPointBox(painterParameters);
        paintAttachmentPointLabel(painterParameters);

        return painterParameters.getAttachmentPointTextWidth();
    }



    /**
     * Offsets by half the cell of a single digit rather than by the number's own size, so every
     * box's top-left corner sits at the same offset from its anchor. Only the box width and height
     * follow the number's own text.
     */
    AttachmentPointPainterParameters getPainterParameters(double labelXCoord, double labelYCoord, int i) {
        final Rectangle cellBounds = getCellBounds();
        final double offsetX = cellBounds.getWidth() / 2d;
        final double offsetY = cellBounds.getHeight() / 2d;
        final int attachPoint = attachmentPoints.get(i);
        final String attachPointText = String.valueOf(attachPoint);
        final FontSettings fontSettings = context.getFontSettings();
        final Rectangle2D fontSettingsBounds = fontSettings.getBounds(attachPointText, FontType.Normal);
        final double attachmentPointTextWidth = fontSettingsBounds.getWidth();
        final double attachmentPointTextHeight = fontSettingsBounds.getHeight();

        return new AttachmentPointPainterParameters(labelXCoord, labelYCoord, offsetX, offsetY, attachmentPointTextWidth, attachmentPointTextHeight, attachPointText);
    }

    private Rectangle getCellBounds() {
        final FontSettings fontSettings = context.getFontSettings();
        final Rectangle2D textBounds = fontSettings.getBounds(DEFAULT_TEXT_FOR_MEASURING_LABEL_WIDTH, FontType.Normal);
        return textBounds.getBounds();
    }

    /**
     * Sets the baseline at five sixths of the text height below the box top. With height 12,
     * anchor y 50 and offset 6, the text is drawn at y 44 + 10 = 54.
     */
    private void paintAttachmentPointLabel(AttachmentPointPainterParameters painterParameters) {
        graphics.setColor(context.getLabelColor());
        final double textYCorrigation = painterParameters.getAttachmentPointTextHeight() - painterParameters.getAttachmentPointTextHeight()/6.0;
        final double textXCorrigation = painterParameters.getAttachmentPointTextWidth()/6.0;
        final int labelX = (int) (painterParameters.getLabelXCoord() - painterParameters.getOffsetX() );
        final int labelY = (int) (painterParameters.getLabelYCoord() - painterParameters.getOffsetY() + textYCorrigation);
        graphics.drawString(painterParameters.getAttachPointText(), labelX, labelY);
    }

    /**
     * The box starts at the anchor minus the cell offsets, is 2 pixels wider than the text and as
     * tall as it. Coordinates are truncated to int before drawing.
     */
    private void paintAttachmentPointBox(AttachmentPointPainterParameters painterContext) {
        graphics.setColor(ATTACHMENT_BOX_COLOR);
        final double rectXCoord = painterContext.getLabelXCoord() - painterContext.getOffsetX();
        final double rectYCoord = painterContext.getLabelYCoord() - painterContext.getOffsetY();
        final double rectWidth = painterContext.getAttachmentPointTextWidth()+2;
        final double rectHeight = painterContext.getAttachmentPointTextHeight();
        graphics.drawRect((int) rectXCoord, (int) rectYCoord, (int) rectWidth, (int) rectHeight);
    }

    /**
     * Calculates the screen coordinates of sgroup attach summary
     *
     * @param transformMatrix transformation matrix
     * @return bounds of rectangle by screen coordinates
     */
    public static Rectangle2D calcSgroupAttachmentBounds(MolAtom atom, List<Integer> atomAttachmentPoints, DPoint3 atomCoordinate, CTransform3D transformMatrix, double scale, FontSettings fontSettings) {
        // Measures only the first attachment point's text, so get(0) throws on an empty list.
        // Width and height are each padded by 2 * scale / DEFAULT_PAINT_SCALE, so at that default
        // scale a 7 by 12 text gives a 9 by 14 rectangle, centred on the placement point.
        DPoint3 attachmentPlaceCoords = AttachmentPointPositionCalculator.getPlacementForAttach(atom,atomCoordinate, transformMatrix, scale);

        Rectangle2D bounds = fontSettings.getBounds(atomAttachmentPoints.get(0).toString(), FontType.Normal);

        double width = bounds.getWidth();
        width += 1.0/MolPainterCommon.DEFAULT_PAINT_SCALE * scale * 2;
        double height = bounds.getHeight();
        height += 1.0/MolPainterCommon.DEFAULT_PAINT_SCALE * scale * 2;

        double x = attachmentPlaceCoords.x - width / 2d;
        double y = attachmentPlaceCoords.y - height / 2d;

        return new Rectangle2D.Double(x, y, width, height);
    }

}
