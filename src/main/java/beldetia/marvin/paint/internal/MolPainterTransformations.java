package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.awt.geom.Point2D;

/**
 * Model to screen coordinates: the view transformation (3D rotation) followed by the screen scale, the flip of
 * the y axis (screen y grows downwards) and the screen translation. Screen z grows away from the viewer.
 */
public class MolPainterTransformations {

    private final CTransform3D viewTransform = new CTransform3D();
    private final CTransform3D invViewTransform = new CTransform3D();
    private double scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
    private double translationX;
    private double translationY;

    /**
     * Transforms the model point to screen coordinates in place.
     *
     * @return the same point as a Point2D
     */
    public Point2D transform(DPoint3 p) {
        // The rotation comes first and is in model units. The translation is added after scaling
        // because it is in screen pixels.
        viewTransform.transform(p);
        p.x = scale * p.x + translationX;
        p.y = -scale * p.y + translationY;
        // z is negated like y, so screen z grows away from the viewer and the two flips together
        // keep the axes right-handed.
        p.z = -scale * p.z;
        return p.toPoint2D();
    }

    /**
     * Transforms the screen point back to model coordinates in place.
     */
    public void invTransform(DPoint3 p) {
        // The steps of transform are undone in reverse order: the screen part first, then the
        // inverse view.
        p.x = (p.x - translationX) / scale;
        p.y = -(p.y - translationY) / scale;
        p.z = -p.z / scale;
        invViewTransform.transform(p);
    }

    public Point2D invTransform(Point2D p) {
        // A 2D screen point is taken at depth 0.
        DPoint3 q = new DPoint3(p.getX(), p.getY(), 0.0);
        invTransform(q);
        return q.toPoint2D();
    }

    public CTransform3D getViewTransform() {
        return viewTransform;
    }

    public CTransform3D getInvViewTransform() {
        return invViewTransform;
    }

    /**
     * @return the whole model to screen transformation as one matrix
     */
    public CTransform3D getTransformMatrix() {
        CTransform3D t = new CTransform3D();
        // A half turn about x negates y and z, the same flips that transform applies.
        t.setRotation(1.0, 0.0, 0.0, Math.PI);
        t.setScale(scale);
        t.setTranslation(new DPoint3(translationX, translationY, 0.0));
        t.mul(viewTransform);
        return t;
    }

    /**
     * @return screen length of a unit model length
     */
    public double getTransformScale() {
        // Absolute value, so a negative view scale still gives a positive length.
        return Math.abs(scale * viewTransform.getScale());
    }

    public void setViewTransformIdentity() {
        viewTransform.setIdentity();
        // Both are reset together so the inverse stays in step with the view.
        invViewTransform.setIdentity();
    }

    public void updateViewTransform(CTransform3D transform) {
        viewTransform.set(transform);
        updateInverse();
    }

    /**
     * Divides the scale <code>s</code> out of the view transformation (the caller moves it into the screen
     * scale).
     */
    public void rescaleViewTransform(double s) {
        // Example: s = 2 halves the view scale, and the caller doubles the screen scale, so
        // getTransformScale stays the same.
        viewTransform.setScale(viewTransform.getScale() / s);
        updateInverse();
    }

    private void updateInverse() {
        double[] euler = viewTransform.getEuler();
        // The inverse rotation uses the Euler angles negated and in reverse order.
        invViewTransform.setEuler(-euler[2], -euler[1], -euler[0]);
        invViewTransform.setScale(1.0 / viewTransform.getScale());
        // The view's image of the origin is passed through the inverse's rotation and scale. Its
        // negation is the translation that sends that image back to the origin.
        DPoint3 t = new DPoint3();
        viewTransform.transform(t);
        invViewTransform.transform(t);
        invViewTransform.setTranslation(new DPoint3(-t.x, -t.y, -t.z));
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public Point2D getTranslation() {
        // A new point is returned each call, so changing it does not move the view.
        return new Point2D.Double(translationX, translationY);
    }

    public void setTranslation(double x, double y) {
        translationX = x;
        translationY = y;
    }
}
