package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;

import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * The item of the document under the pointer (atom, bond, S-group, graphics object...), found by the hit tests
 * of the current tool.
 */
public interface PointedObject extends Serializable {

    /**
     * @return the pointed item itself
     */
    Object getContainedObject();

    /**
     * @return the point graphics attach to when attached to the pointed item, or null if they cannot be
     */
    MPoint getContainedObjectMPointerPos();

    /**
     * Paints the hover marker of the item in the colour of the graphics.
     */
    void paintMarker(Graphics2D g, MolPainterCommon common, MolPainterTransformations transformations, MDocument doc);
}
