/*
 * Draws a retrosynthetic arrow as two parallel lines ending in an open chevron. The upper half is
 * built first and then mirrored across the x-axis, and the result is placed by the inherited
 * createTransformedShape. getMObject writes matching head settings into the model polyline.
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
 * Implements the retrosynthetic arrow
 * This implementation supports only the horizontal orientation
 * The shape is created with the lower line translated vertically to around zero
 */
class RetrosyntheticArrowRepresentation extends AbstractArrowRepresentation{
	RetrosyntheticArrowRepresentation() {
		
         headLength = 0.14;
         headWidth = 0.2;
	}
	
	RetrosyntheticArrowRepresentation(MPolyline mpl, MolPainterTransformations transformations) {
		super(mpl, transformations);
	}
   
   @Override
   public Shape getArrowShape(CTransform3D transform) {
   	if(startPoint == null || endPoint == null){
   		return new Area();
   	}
   	// in case of horizontal orientation
   	double scale = Math.abs(transform.getScale());
      double length=viewDistance(transform);
      // In case of reverse arrow the thickness is 45 degrees
      double htick = thickness / Math.cos(Math.PI / 4.0);
      
      Path2D arrow = new Path2D.Double();
      // Upper half: a bar between y = -2·thickness and -thickness whose lower edge slants down to
      // the axis near the tip. It adds a chevron arm, htick wide, reaching back 3·headLength and
      // up 4·thickness + headWidth.
      arrow.moveTo(length - 2.4 * htick * scale, -2 * thickness * scale);
      arrow.lineTo(0, -2 * thickness * scale);
      arrow.lineTo(0, -thickness * scale);
      arrow.lineTo(length - 1.8 * htick * scale, -thickness * scale);
      arrow.lineTo(length - 1 * htick * scale, +0 * thickness * scale);
      arrow.lineTo( length, 0.0);
      arrow.lineTo(length - 3 * headLength * scale, -(4 * thickness * scale + headWidth * scale));
      arrow.lineTo(length - 3 * headLength * scale, -(4 * thickness * scale + headWidth * scale) + htick * scale);
      arrow.closePath();

      // Scaling a copy by (1, −1) mirrors it to y > 0, so the shape is symmetric: (0, −t) pairs
      // with (0, t).
      arrow.append(arrow.createTransformedShape(AffineTransform.getScaleInstance(1, -1)), false);
      
      return createTransformedShape(arrow, transform);
   }
   
   @Override
   public MObject getMObject() {
   	   MPolyline arrow = initArrow();
	   // Width 0.2 and length 0.14 repeat the default constructor's head values as literals, so
	   // keep both in step.
	   arrow.setArrowFlags(1, 8);  
   	   arrow.setArrowWidth(1, 0.2);
   	   arrow.setArrowLength(1, 0.14);
   	   arrow.setArrowFlags(0, 1);
   	   arrow.setArrowWidth(0, 0.2);
   	   arrow.setArrowLength(0, 0.14);
      
   	   return arrow;
   }

	@Override
	public boolean isAvailableForReaction() {
		return true;
	}

}
