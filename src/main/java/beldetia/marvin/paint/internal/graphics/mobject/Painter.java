/*
 * Contract for painting one kind of graphical object: callers test accept first, and paint may
 * then cast the object to the kind that accept checked.
 */
package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;

import java.awt.Graphics2D;

/**
 * Paints the graphical objects of one kind.
 */
interface Painter {

    boolean accept(MObject o);

    void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
               MObject o, boolean lonePairsArePainted);
}
