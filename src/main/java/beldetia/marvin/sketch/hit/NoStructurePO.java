/*
 * Represents the empty-structure placeholder as the pointed target. It paints a filled circle at
 * its location, with the radius scaled by zoom, and reports no pointer position.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.NoStructure;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class NoStructurePO implements PointedObject {

    private NoStructure structure;

    public NoStructurePO(NoStructure structure) {
        super();
        this.structure = structure;
    }

    @Override
    public NoStructure getContainedObject() {
        return structure;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        // There is no position, unlike the atom and bond variants.
        return null;
    }

    @Override
    public void paintMarker(final Graphics2D g, MolPainterCommon common, MolPainterTransformations transformations, MDocument doc) {
        final double r = HighlightDisplayConstants.NOSTRUCTURE_HIGHLIGHT_RADIUS * transformations.getTransformScale();

        // The placeholder's location is converted to screen coordinates before the circle is
        // built.
        final Point2D transformedLocation = transformations.transform(structure.getLocation());
        // Fills with g's current colour directly, with no graphics copy.
        g.fill(new Ellipse2D.Double(transformedLocation.getX() - r, transformedLocation.getY() - r, 2 * r, 2 * r));
    }
}
