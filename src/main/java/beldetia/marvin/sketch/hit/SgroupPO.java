/*
 * Highlights an S-group. It outlines each member atom while growing a screen-space bounding box
 * around them. Data groups and superatom or amino-acid groups get a text label just past the box's
 * bottom-right corner. A round bracket is then drawn around the box, padded by one scale unit on
 * each side. All drawing uses a copy of the graphics, disposed at the end. Atom and bond markers
 * also create this class to add the enclosing group's highlight.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.graphics.mobject.MObjectPainter;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * Contains the {@link Sgroup} being pointed to and paints the available highlighting feedback for the {@link SgroupPO}.
 */
public class SgroupPO implements PointedObject {

    private Sgroup sgroup;
    /**
     * This public flag defaults to false and is not read by this class.
     */
    public boolean isDataLabelPointed = false;

    public SgroupPO(final Sgroup sgroup) {
        super();
        this.sgroup = sgroup;
    }

    public Sgroup getSgroup() {
        return sgroup;
    }

    @Override
    public Sgroup getContainedObject() {
        return sgroup;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        return null;
    }

    @Override
    public void paintMarker(final Graphics2D g, MolPainterCommon common, MolPainterTransformations transformations, MDocument doc) {

        Graphics2D paintTemp = (Graphics2D) g.create();
        // The rim width scales with zoom, like the circle radius.
        paintTemp.setStroke(new BasicStroke((float) (HighlightDisplayConstants.SGROUP_RELATED_ATOMS_HIGHLIGHT_RIM * transformations.getTransformScale())));

        // Highlighting on Atoms
        Point2D bottomRight = null, topLeft = null;
        for (MolAtom atom : sgroup.getAtomArray()) {
            final double r = HighlightDisplayConstants.ATOM_HIGHLIGHT_RADIUS * transformations.getTransformScale();
            final Point2D transformedLocation = transformations.transform(atom.getLocation());
            // The first atom seeds both corners. The clone keeps them as separate objects, because
            // both are changed in place later. With one atom at (100,50) and an offset of 20, the
            // corners become (80,30) and (120,70); without the clone they would collapse into one
            // point.
            if (bottomRight == null) {
                bottomRight = (Point2D) transformedLocation.clone();
                topLeft = transformedLocation;
            }
            // Each axis grows on its own. Atoms at (10,40) and (30,20) give topLeft (10,20) and
            // bottomRight (30,40). New points are made instead of changing the existing ones.
            if (bottomRight.getX() < transformedLocation.getX()) {
                bottomRight = new Point2D.Double(transformedLocation.getX(), bottomRight.getY());
            }
            if (topLeft.getX() > transformedLocation.getX()) {
                topLeft = new Point2D.Double(transformedLocation.getX(), topLeft.getY());
            }
            if (bottomRight.getY() < transformedLocation.getY()) {
                bottomRight = new Point2D.Double(bottomRight.getX(), transformedLocation.getY());
            }
            if (topLeft.getY() > transformedLocation.getY()) {
                topLeft = new Point2D.Double(topLeft.getX(), transformedLocation.getY());
            }

            // Outlines are drawn in the caller's colour, because the hint colour is set only
            // afterwards.
            paintTemp.draw(new Ellipse2D.Double(transformedLocation.getX() - r, transformedLocation.getY() - r, 2 * r, 2 * r));
        }

        paintTemp.setColor(HighlightDisplayConstants.HIT_HINT_COLOR);
        FontSettings fontSettings = common.getFontSettingsFor(transformations.getTransformScale(), paintTemp);
        paintTemp.setFont(fontSettings.getFont());

        // The offset is the scale cut down to an int; scale 25.7 gives 25, so the label sits 27.5
        // pixels right of the corner and 25 pixels below it.
        int offset = (int) transformations.getTransformScale();
        // Only data groups with at least one data line get a "field=value" label.
        if (sgroup.getSgroupType() == SgroupType.DATA && ((DataSgroup) sgroup).getDataLineCount() > 0) {
            String label = ((DataSgroup) sgroup).getFieldName();
            label += "=";
            label += ((DataSgroup) sgroup).getData();
            paintTemp.drawString(label, (int) (bottomRight.getX() + offset * 1.1), (int) (bottomRight.getY() + offset));

        } else if (sgroup.getSgroupType() == SgroupType.SUPERATOM || sgroup.getSgroupType() == SgroupType.AMINOACID) {
            // Superatom and amino-acid groups are both cast to SuperatomSgroup, and their label is
            // the super atom's symbol.
            String sym = ((SuperatomSgroup) sgroup).getSuperAtom().getAtomSymbol(0, 0, null, null);
            paintTemp.drawString(sym, (int) (bottomRight.getX() + offset * 1.1), (int) (bottomRight.getY() + offset));
        }

        // Padding happens after the label is placed, so the label is positioned from the unpadded
        // corner. These calls change both corner points in place.
        topLeft.setLocation(topLeft.getX() - offset, topLeft.getY() - offset);
        bottomRight.setLocation(bottomRight.getX() + offset, bottomRight.getY() + (offset));

        // The screen corners are turned back into model coordinates, because the bracket is a
        // document object painted through the same transformations.
        MBracket bracket = new MBracket(new MPoint(transformations.invTransform(topLeft)), new MPoint(transformations.invTransform(bottomRight)), HighlightDisplayConstants.HIT_HINT_COLOR);

        bracket.setType(MBracket.T_ROUND);
        MObjectPainter painter = new MObjectPainter();
        painter.paint(paintTemp, doc, new PaintSettings(transformations.getTransformScale()), transformations, bracket, false);

        paintTemp.dispose();
    }
}
