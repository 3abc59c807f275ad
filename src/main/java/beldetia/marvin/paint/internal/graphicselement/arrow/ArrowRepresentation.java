package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Represents an MObject and it's graphical representation in the scope of editing.
 */
public interface ArrowRepresentation {

    /**
     * Get the arrow shape of this representation.
     */
    Shape getArrowShape(CTransform3D transform);

    /**
     * Get some other part of this arrow representation that doesn't involve the main body of the arrow.
     * For instance when representing an electron flow arrow which has an enclosing bond, this shape
     * will be a representation of that bond.
     */
    Shape getExtraShape(CTransform3D transformation);

    /**
     * The paint that should be applied to the extra shape
     */
    Paint getExtraShapePaint();

    /**
     * Whether this arrow representation actually represents an already defined arrow.
     */
    boolean isDefined();

    /**
     * Set the starting point of this arrow representation
     */
    void setStartPoint(DPoint3 point);

    /**
     * Set the end point of this arrow representation
     */
    void setEndPoint(DPoint3 point);

    /**
     * Get the starting point of this arrow representation
     */
    DPoint3 getStartPoint();

    /**
     * Get the end point of this arrow representation
     */
    DPoint3 getEndPoint();

    /**
     * Create an MObject representation of this arrow representation
     */
    MObject getMObject();

    /**
     * Get the list of control points associated with this arrow representation
     * These control points will be painted in a special color and size at their defined 
     * positions when editing the arrow
     */
    List<Point2D> getControlPoints();

    /**
     * Whether this arrow is available to be placed into a reaction.
     */
    boolean isAvailableForReaction();

    /**
     * Get the main line color of this arrow representation
     */
    Color getLineColor();
    
    /**
     * Text that ArrowPainter draws below control point 2 when it is not empty. It must not be
     * null, since the caller calls isEmpty() on it.
     */
    String getTextToDisplay();

    /**
     * Normalize angle of this arrow representation. 
     * Arrows are normalized after they are created (during editing) in case they are of
     * a type that has to be snapped to 7.5 degree angles (curved arrow etc.).
     */
    void normalizeAngle();
    
    /**
     * Whether a plus sign can be offered for this representation. The shared implementation
     * answers true only while a start point is set and the end point is not.
     */
    boolean isPlusSignSupported();
    
}
