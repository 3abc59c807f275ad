/*
 * Decides which document objects are drawn as arrows and draws them. accept admits electron-flow
 * objects, reaction arrows, and polylines marked as arrows whose head flag at index 1 is one of
 * acceptedHeads. paint asks ArrowRepresentationFactory for a representation and, if one comes
 * back, draws it in three layers: the arrow body in its line color or the foreground color, then
 * the extra shape with its own paint, then any label text. Drawing happens on a copy of the
 * caller's Graphics2D, so the color, paint and font changes stay local.
 */
package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.common.util.tex.FontType;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentationFactory;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Arrays;

class ArrowPainter implements Painter {

    // arrow head flags of polylines painted by this painter
    private static Integer[] acceptedHeads = 
        new Integer[] { 64, 128, 32, 16, 8, 2, 0 };
    
    @Override
    public boolean accept(MObject o) {
        if (o instanceof MEFlow) return true;
        if (o instanceof MRArrow) {
            return true;
        }
        if (o instanceof MPolyline) {
            MPolyline mpl = (MPolyline) o;
            if (mpl.isArrow()) {
                // Only the head flag at index 1 is tested; polylines with any other flag, or that
                // are not arrows, fall through to false and are left to other painters.
                if (Arrays.asList(acceptedHeads).contains(mpl.getArrowFlags(1))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations, MObject o, boolean lonePairsArePainted) {
        ArrowRepresentation representation = createRepresentationForMObject(o, transformations);
        // When the factory gives null, nothing is drawn and the copy of the graphics is never
        // created.
        if (representation != null) {
            Graphics2D graphics = (Graphics2D) g.create();
            
            if (representation.getLineColor() != null) {
                graphics.setColor(representation.getLineColor());
            } else {
                graphics.setColor(settings.getColors().getForeground());
            }
            // Both shapes are built from the same transform matrix, so the extra shape lines up
            // with the arrow body in view coordinates.
            graphics.fill(representation.getArrowShape(transformations.getTransformMatrix()));
            
            graphics.setPaint(representation.getExtraShapePaint());
            
            graphics.fill(representation.getExtraShape(transformations.getTransformMatrix()));
            
            graphics.setFont(settings.getFontSettings().getSmallFont());
            
            // The label is placed at the third control point, moved down by the small font's
            // height so the text sits below that point; this needs at least three control points
            // whenever the text is non-empty.
            if (!representation.getTextToDisplay().isEmpty()) {
                graphics.drawString(representation.getTextToDisplay(), 
                            Math.round(representation.getControlPoints().get(2).getX()), 
                            Math.round(representation.getControlPoints().get(2).getY()) + settings.getFontSettings().getHeight("", FontType.Small));
            }
            
            // Disposing the copy releases it and leaves the caller's Graphics2D state as it was.
            graphics.dispose();
        }
    }

    private ArrowRepresentation createRepresentationForMObject(MObject o, MolPainterTransformations transformations) {
        return ArrowRepresentationFactory.createFor(o, transformations);
    }

}
