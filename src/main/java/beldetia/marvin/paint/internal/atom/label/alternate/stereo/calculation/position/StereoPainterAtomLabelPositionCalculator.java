package beldetia.marvin.paint.internal.atom.label.alternate.stereo.calculation.position;

import beldetia.marvin.paint.internal.atom.label.AngleProvider;
import beldetia.marvin.paint.internal.atom.label.AtomLabelPositionCalculator;
import beldetia.marvin.paint.internal.atom.label.IntersectionService;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.StereoContext;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Calculates the position of a stereo label rectangle.
 */
public class StereoPainterAtomLabelPositionCalculator implements
        AtomLabelPositionCalculator {

    /**
     * Minimum label side in model units; multiplied by the transform scale before use.
     */
    private static final double MIN_SIZE = 0.4;

    /**
     * Context object for the stereo painter.
     */
    final private StereoContext context;

    /**
     * Atom.
     */
    private MolAtom atom;

    /**
     * Angle provider.
     */
    private AngleProvider angleProvider;

    /**
     * Angle.
     */
    private double angle;

    /**
     * Radius.
     */
    private double radius;

    /**
     * Stereo Position point.
     */
    private DPoint3 stereoPosition;

    /**
     * Intersection Position point.
     */
    private DPoint3 joinPosition;

    private final IntersectionService intersectionService;

    /**
     * Constructor with the context as parameter.
     *
     * @param   context
     */
    public StereoPainterAtomLabelPositionCalculator(final StereoContext context) {

        // set up members
        this.context = context;
        this.atom = context.getAtom();
        this.angleProvider = new StereoAngleProvider(this.atom);
        this.intersectionService = new IntersectionService(context.getAtomMargin());
        this.angle = angleProvider.calculateDefault();

        // It must come after the angle calculation.
        final double angle = getAngle();

        // Calculates the join position.
        this.joinPosition = this.intersectionService.getIntersectionOfAreaAtAngle(getSanitizedAtomLabelArea(), angle);

    }

    /**
     * If both width and height are below minSize (e.g. scale 20 gives 8), a minSize square
     * replaces the area. Its corner lies half of minSize up and left of the area's integer bounds
     * corner. Otherwise the original area is returned. abs keeps the size positive for a negative
     * scale.
     */
    private Area getSanitizedAtomLabelArea() {

        final Area atomLabelArea = this.context.getAtomLabelArea();
        final double minSize = Math.abs(MIN_SIZE * this.context.getScale());

        // Both dimensions must be small; a label that is wide but flat keeps its own shape.
        if (atomLabelArea.getBounds2D().getWidth() < minSize && atomLabelArea.getBounds2D().getHeight() < minSize) {
            return new Area(new Rectangle2D.Double(atomLabelArea.getBounds().getX() - minSize / 2,
                    atomLabelArea.getBounds().getY() - minSize / 2, minSize, minSize));
        }
        return atomLabelArea;
    }

    /**
     * Return with the angle which determine the stereo position.
     *
     * @return  angle
     */
    @Override
    public double getAngle() {
        return angle;
    }

    /**
     * While calculate area call the radius calculation.
     *
     * @return  radius
     */
    @Override
    public double getRadius() {
        // Recomputes the whole positioned area, so this is valid without a prior getPositionedArea
        // call.
        getPosition();
        return radius;
    }

    /**
     * While calculate area call the position calculation.
     *
     * @return  Stereo position point.
     */
    @Override
    public DPoint3 getPosition() {
        getPositionedArea();
        return stereoPosition;
    }

    /**
     * Returns with the area, which represents the stereo label.
     *
     * @return  area
     */
    @Override
    public Area getPositionedArea() {

        // The join position is refreshed on every call so it follows the context's current label
        // area. createStereoTransform reads this field, so it must be set first.
        this.joinPosition = this.intersectionService.getIntersectionOfAreaAtAngle(getSanitizedAtomLabelArea(), getAngle());
        AffineTransform transform = createStereoTransform();

        Area stereoArea = getSanitizedAtomLabelArea();
        Area area = stereoArea.createTransformedArea(transform);

        calculateStereoPosition(area);
        calculateRadius(area);

        return area;
    }

    /**
     * Convert the area point to position point.
     *
     * @param stereoArea
     */
    private void calculateStereoPosition(final Area stereoArea) {
        this.stereoPosition = new DPoint3(stereoArea.getBounds2D().getCenterX(), stereoArea.getBounds2D().getCenterY(),
                0.00);
    }

    /**
     * Determine the radius based on area' width and height property.
     *
     * @param   stereoLabelArea
     */
    private void calculateRadius(final Area stereoLabelArea) {

        Rectangle2D stereoLabelRectangle = stereoLabelArea.getBounds2D();

        // Half of the smaller bound dimension, e.g. 10 by 6 bounds give a radius of 3.
        radius = stereoLabelRectangle.getWidth() < stereoLabelRectangle.getHeight()
                ? stereoLabelRectangle.getWidth() / 2 : stereoLabelRectangle.getHeight() / 2;
    }

    /**
     * Create the stereo transform with angle of stereo position and joinposition of atom label.
     *
     * @return  translation moving the label area to the join position
     */
    private AffineTransform createStereoTransform() {

        // This angle is the reverse direction of the stereo position.
        // It must be done because the join position point is calculated to the atom label surface.
        double angle = getAngle();
        // The point on the label's opposite side is the one that gets moved onto the join
        // position, so the copy ends up touching the label on the side the angle points to.
        angle = angle >= 0 ? angle - Math.PI : angle - Math.PI; // + or - Pi doesn't matter

        final DPoint3 p = this.intersectionService.getIntersectionOfAreaAtAngle(getSanitizedAtomLabelArea(), angle);
        // The two translations combine to a net shift of joinPosition minus p, e.g. p=(0,-5) and
        // join=(0,5) shift the copy by (0,10).
        AffineTransform transform = AffineTransform.getTranslateInstance(-p.x, -p.y);
        
        //Translates the stereo surface to join position.
        transform.translate(joinPosition.x, joinPosition.y);

        return transform;
    }
    
}
