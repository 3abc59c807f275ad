/*
 * Positions a charge sign against an atom label. The constructor takes a default angle from
 * ChargeAngleProvider and finds where a ray at that angle meets the label area, widened by the
 * context's atom margin. getPositionedArea moves the charge sign shape so that its own boundary
 * point on the opposite side touches that join point. It then caches the sign's center and radius,
 * which getPosition and getRadius compute lazily.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.position;

import beldetia.marvin.paint.internal.atom.label.AngleProvider;
import beldetia.marvin.paint.internal.atom.label.AtomLabelPositionCalculator;
import beldetia.marvin.paint.internal.atom.label.IntersectionService;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.ChargeContext;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Calculates the join position on the atom label and the charge sign area placed there.
 */
public class ChargeAtomLabelPositionCalculator implements AtomLabelPositionCalculator {

	private final ChargeContext context;
	private final AngleProvider angleProvider;
	private final IntersectionService intersectionService;
	private final MolAtom atom;
	private DPoint3 joinPosition;
	private DPoint3 chargePosition;
	private double radius;
	private double angle;

	public ChargeAtomLabelPositionCalculator(ChargeContext context) {
		this.context = context;
		atom = context.getAtom();
		angleProvider = new ChargeAngleProvider(atom);
		intersectionService = new IntersectionService(context.getAtomMargin());
		this.angle = angleProvider.calculateDefault();
		// The same join point is recomputed in getPositionedArea using the current angle, so a
		// charge angle set on the atom later is still respected.
		joinPosition = intersectionService.getIntersectionOfAreaAtAngle(context.getAtomLabelArea(), getAngle());
	}

	@Override
	public DPoint3 getPosition() {
		// When the atom has no charge, getPositionedArea leaves chargePosition unset, so this
		// method returns null.
		if(chargePosition == null){
			getPositionedArea();
		}
		return chargePosition;
	}

	@Override
	public Area getPositionedArea() {
		if(!atom.hasCharge()){
			return new Area();
		}
		joinPosition = intersectionService.getIntersectionOfAreaAtAngle(context.getAtomLabelArea(), getAngle());
		AffineTransform transform = createChargeTransform();
		Area chargeArea = context.getChargeSignArea();
		Area area = chargeArea.createTransformedArea(transform);
		calculateChargePosition(area);
		calculateRadius(area);
		return area;
	}


	@Override
	public double getRadius() {
		// This call fills radius as a side effect; for an atom without a charge, radius stays 0.
		getPosition();
		return radius;
	}

	@Override
	public double getAngle() {
		// An explicit charge angle stored on the atom overrides the angle computed at
		// construction.
		return atom.isChargeAngleSet() ? atom.getChargeAngle() : angle;
	}


	public DPoint3 getJoinPosition(){
		return joinPosition.clone();
	}

	private void calculateChargePosition(Area chargeArea){
		chargePosition = new DPoint3(
				chargeArea.getBounds2D().getCenterX(),
				chargeArea.getBounds2D().getCenterY(),
				0.0);
	}

	private void calculateRadius(Area chargeArea){
		Rectangle2D r = chargeArea.getBounds2D();
		// Half of the smaller side of the placed sign's bounds, for example 3 for a 6 x 10 box.
		radius = r.getWidth() < r.getHeight() ? r.getWidth()/2.0 :  r.getHeight()/2.0;
	}

	private AffineTransform createChargeTransform(){
		double angle = getAngle();
		// Turns the angle by half a turn and keeps the result within minus pi to pi. For example,
		// 30 degrees becomes -150 degrees, and -90 degrees becomes 90 degrees.
		double reverse = angle >= 0.0 ? angle - Math.PI : angle + Math.PI;
		DPoint3 p = intersectionService.getIntersectionOfAreaAtAngle(context.getChargeSignArea(), reverse);
		// Translating by -p and then by joinPosition moves the sign's facing boundary point p
		// exactly onto the label's join point.
		AffineTransform tr = AffineTransform.getTranslateInstance(-p.x, -p.y);
		tr.translate(joinPosition.x, joinPosition.y);
		return tr;
	}
}
