/*
 * Paints editor feedback for electron objects. Selection feedback fills one disc at the electron's
 * transformed location. Highlight feedback looks up the electron's container in the document and
 * fills a smaller disc at each container point flagged as pointed. Both radii are model-unit
 * constants multiplied by the transform scale.
 */
package beldetia.marvin.paint.internal.graphics.mobject.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MElectron;
import beldetia.struc.graphics.MElectronContainer;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

class ElectronHighlighter implements Highlighter {

    @Override
    public boolean accept(MObject o) {
        return o instanceof MElectron;
    }

    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        // Multiplying by the transform scale keeps the disc the same size relative to the drawing
        // when the view zooms.
        double r = 0.385 * transformations.getTransformScale();
        DPoint3 p = ((MPoint) o).getLocation(transformations.getTransformMatrix());
        g.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc) {
        // The container is found through the document, so the electron must belong to doc for this
        // lookup to work.
        MElectronContainer mc = (MElectronContainer) ((MElectron) o).getContainerMObject(doc);
                    
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setColor(HighlightDisplayConstants.MOBJECT_CONTROLPOINT_HIT_COLOR);
        // Discs are merged into one Area, so overlapping discs become a single region filled in
        // one call.
        Area patch = new Area();
        for (int i = 0; i < mc.getPointCount(); i++) {
            if (mc.getPoint(i).isPointed()) {
                double r = 0.25666666666666665 * transformations.getTransformScale();
                DPoint3 p = mc.getPoint(i).getLocation(transformations.getTransformMatrix());
                patch.add(new Area(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r)));
            }
        }
        g2.fill(patch);
        // Only the copy g2 gets the hit color, so the caller's graphics color is untouched.
        g2.dispose();
    }

}
