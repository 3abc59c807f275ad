/*
 * Draws a resonance arrow as one shape with a full head at each end. The tips at (0, 0) and
 * (length, 0) are joined by a shaft of the current thickness, and the shape is placed by the
 * inherited createTransformedShape. getMObject copies the head width and length onto both ends of
 * the model polyline.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.CTransform3D;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

/**
 * Implements the resonance arrow
 *
 */
class ResonanceArrowRepresentation extends AbstractArrowRepresentation{
	ResonanceArrowRepresentation() {
	}
	
	ResonanceArrowRepresentation(MPolyline mpl, MolPainterTransformations transformations) {
		super(mpl, transformations);
	}
   
   @Override
   public Shape getArrowShape(CTransform3D transform) {
      if(startPoint == null || endPoint == null){
      	return new Area();
      }
      double scale = Math.abs(transform.getScale());
      double length=viewDistance(transform);
  
   	Path2D arrow = new Path2D.Double();
      // The shaft spans headLength·scale to length − headLength·scale. Each head reaches
      // headWidth/2 beyond the shaft on either side.
      arrow.moveTo(length - headLength*scale, -thickness/2*scale);
      arrow.lineTo(headLength*scale, -thickness/2*scale);
      arrow.lineTo(headLength*scale,-thickness/2*scale-headWidth/2*scale);
      arrow.lineTo(0,0);
      arrow.lineTo(headLength*scale, thickness/2*scale+headWidth/2*scale );
      arrow.lineTo(headLength*scale,thickness/2*scale);
      arrow.lineTo(length - headLength*scale, thickness/2*scale);
      arrow.lineTo(length - headLength*scale, thickness/2*scale + headWidth/2*scale );
      arrow.lineTo(length,0);
      arrow.lineTo(length - headLength*scale, -thickness/2*scale - headWidth/2*scale);
      arrow.closePath();

      return createTransformedShape(arrow, transform);
   }

   @Override
   public MObject getMObject() {
      MPolyline arrow = initArrow();      
      arrow.setArrowWidth(1, headWidth);
      arrow.setArrowLength(1, headLength);
      // Only end 0 gets its flags set here; end 1 keeps whatever flags initArrow gave it.
      arrow.setArrowFlags(0, 1);
      arrow.setArrowWidth(0, headWidth);
      arrow.setArrowLength(0, headLength);
      return arrow;
   }

	@Override
	public boolean isAvailableForReaction() {
		return true;
	}

}
