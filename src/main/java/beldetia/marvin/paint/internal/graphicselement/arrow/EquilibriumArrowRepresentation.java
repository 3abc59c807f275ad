/*
 * Builds the outline of an equilibrium arrow as two half-headed arrows on opposite sides of the
 * x-axis. They point opposite ways between 0 and the view length, and the outline goes with the
 * same transform to the inherited createTransformedShape. getMObject writes the matching head
 * settings into the model polyline.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.CTransform3D;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

/**
 * Implements the equilibrium arrows
 * This implementation supports only the horizontal orientation
 * The shape is created with the lower line translated vertically to around zero
 */
class EquilibriumArrowRepresentation extends AbstractArrowRepresentation {
   
	EquilibriumArrowRepresentation() {
         headLength = 0.15;
         headWidth = 0.2;
  	}
   
	EquilibriumArrowRepresentation(MPolyline mpl, MolPainterTransformations transformations) {
 		super(mpl, transformations);
   }
   
   @Override
   public Shape getArrowShape(CTransform3D transform) {   	      
     if (startPoint == null || endPoint == null) {
         return new Area();
     }
 
     // in case of horizontal orientation
     double scale = Math.abs(transform.getScale());
     double length = viewDistance(transform);
     // In case of equilibrium arrow the thickness is 45 degrees
     double htick = thickness / Math.cos(Math.PI / 4.0);
     
     Path2D arrow = new Path2D.Double();
     // Upper half: a full-length bar between y = -2·thickness and -thickness, with one barb rising
     // above its right end.
     arrow.moveTo(length - 2.0 * htick * scale,
             -thickness * 2.0 * scale);
     arrow.lineTo(0.0, -thickness * 2.0 * scale);
     arrow.lineTo(0.0, -thickness * scale);
     arrow.lineTo(length, -thickness* scale);
     arrow.lineTo(length - 3*headLength * scale,
             -(4.0 * thickness * scale + headWidth * scale));
     arrow.lineTo(length - 3*headLength * scale,
             -(3.0 * thickness * scale + headWidth * scale));
     arrow.closePath();

     // Rotating a copy by π about (length/2, 0) maps (x, y) to (length − x, −y). With length 100,
     // (0, −t) becomes (100, t), which gives the left-pointing lower half with its barb below.
     arrow.append( arrow.createTransformedShape(AffineTransform.getRotateInstance(Math.PI, length / 2.0, 0.0)), false);

     return createTransformedShape(arrow, transform); 
   }

   @Override
   public MObject getMObject() {
      MPolyline arrow = initArrow(); 
      // Width 0.2 and length 0.15 repeat the default constructor's head values as literals, so
      // change both places together.
      arrow.setArrowFlags(1, 16);
      arrow.setArrowWidth(1, 0.2);
      arrow.setArrowLength(1, 0.15);
      arrow.setArrowFlags(0, 1);
      arrow.setArrowWidth(0, 0.2);
      arrow.setArrowLength(0, 0.15);
      
      return arrow;
   }
   
	@Override
	public boolean isAvailableForReaction() {
		return true;
	}
   
}
