package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;

import java.awt.geom.Point2D;

/**
 * Hit test of one kind of item of a document.
 */
public interface TargetCollector {

    /**
     * @param point a point of the screen (canvas pixels)
     * @return the item of this kind nearest to the point within reach, or null
     */
    PointedObject collect(MDocument doc, Point2D point, MolPainterTransformations transformations);
}
