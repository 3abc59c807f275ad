/*
 * Draws an assignment arrow as a plain single-headed arrow. It keeps an integer order, read from
 * the MAssigner it wraps, which is copied back into the model object and shown as order + 1.
 * getLineColor always reports dark green, and the arrow is offered neither for reactions nor for
 * plus signs.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.CTransform3D;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MAssigner;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

/**
 * 
 * Implements the Merge arrows
 *
 */
class MergeAssignArrowRepresentation extends AbstractArrowRepresentation{
   private int order;
   
	MergeAssignArrowRepresentation() { 
      lineColor = ColorCollection.DARK_GREEN;
   }
	
	MergeAssignArrowRepresentation(MPolyline mpl, MolPainterTransformations transformations) {
		super(mpl, transformations);
		// The polyline must be an MAssigner; any other MPolyline type makes this cast throw
		// ClassCastException.
		order = ((MAssigner)mpl).getOrder();
	}
	
   @Override
   public Shape getArrowShape(CTransform3D transform) {
      if(startPoint == null || endPoint == null){
         return new Area();
      }
      double scale = Math.abs(transform.getScale());
      double length=viewDistance(transform);
  
   	Path2D arrow = new Path2D.Double();
      // The shaft runs from 0 to length − headLength·scale, with half the thickness on each side.
      // The head widens by a further headWidth/2 and meets at the tip (length, 0).
      arrow.moveTo(length - headLength*scale, -thickness/2*scale);
      arrow.lineTo(0, -thickness/2*scale);
      arrow.lineTo(0, thickness/2*scale);
      arrow.lineTo(length - headLength*scale, thickness/2*scale);
      arrow.lineTo(length - headLength*scale,thickness/2*scale+headWidth/2*scale);
      arrow.lineTo(length,0);
      arrow.lineTo(length - headLength*scale, -thickness/2*scale-headWidth/2*scale);
      arrow.closePath();

      return createTransformedShape(arrow, transform);
   }

   @Override
   public MObject getMObject() {
   	MAssigner arrow;
      // The original points are reused only when both exist; otherwise new MPoints are built from
      // the current start and end.
      if (originalEndPoint != null && originalStartPoint!= null) {
	      arrow = new MAssigner(originalStartPoint, originalEndPoint);
      } else {
    	   arrow  = new MAssigner(new MPoint(getStartPoint()), new MPoint(getEndPoint()));
      }
      arrow.setOrder(order);
      
      if (lineColor != null) {
      	arrow.setLineColor(lineColor);
      }
      
      return arrow;
   }

	@Override
	public boolean isAvailableForReaction() {
		return false;
	}

   public int getOrder() {
      return order;
   }
   
   @Override
   public Color getLineColor() {
      // Ignores the lineColor field, which getMObject still copies into the model object.
      return ColorCollection.DARK_GREEN;
   }
   
   @Override
   public String getTextToDisplay() {      
      // Shown one-based: order 0 displays "1".
      return String.valueOf(order+1);
   }
   
   @Override
   public boolean isPlusSignSupported() {
      return false;
   }
	
}
