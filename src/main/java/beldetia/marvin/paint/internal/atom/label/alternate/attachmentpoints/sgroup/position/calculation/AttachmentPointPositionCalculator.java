/*
 * Places an S-group attachment point on screen next to an atom. setAtomAndCalculateBondWeights
 * stores the atom and derives a direction vector from its bond weights under the context's view
 * transform. getPosition, isRightDirection and isLeftDirection all read that stored vector, so it
 * must be called before any of them; otherwise checkNotNull throws. getPosition starts at the
 * atom's screen coordinate and steps along the direction. When the atom area is large enough to
 * count as a visible label, it moves the point vertically by the area height and one text cell
 * height. getPlacementForAttach is a static variant that uses the same direction vector without
 * the label handling.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.position.calculation;

import beldetia.common.util.tex.FontType;
import beldetia.marvin.paint.internal.atom.label.Quadrants;
import beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.SGroupAttachmentpointContext;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import com.google.common.base.Preconditions;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class AttachmentPointPositionCalculator {
	/**
	 * The width of this text in the normal font is used as the height of one text cell.
	 */
	private static final String DEFAULT_TEXT_FOR_MEASURING_LABEL_WIDTH = "1";
	/**
	 * An atom area no larger than this many units in height or width is treated as having no
	 * visible label.
	 */
	private static final int ATOM_LABEL_SIZE_WHEN_THERE_IS_NO_VISIBLE_LABEL = 2;
	private final SGroupAttachmentpointContext context;
	private MolAtom atom;
	/**
	 * The direction vector from getBondWeights, scaled to half the context scale; null until
	 * setAtomAndCalculateBondWeights runs.
	 */
	private double[] bondWeights;

	public AttachmentPointPositionCalculator(SGroupAttachmentpointContext context) {
		this.context = context;
	}

	public DPoint3 getPosition() {
		Preconditions.checkNotNull(atom,"atom must be not null! You have to call setAtomAndCalculateBondWeights first!");
		Preconditions.checkNotNull(bondWeights,"bondWeights must be not null! You have to call setAtomAndCalculateBondWeights first!");
		double directionX = bondWeights[0];
		double directionY = bondWeights[1];
		// The y component is subtracted from the screen y below, so a positive directionY moves
		// the point up on screen.
		DPoint3 atomPoint = getAtomPoint(this.atom);
		double offsetX = directionX;
		double offsetY = directionY;
		Area atomArea = this.context.getAtomArea();
		Rectangle atomAreaBounds = atomArea.getBounds();
		double atomAreaHeight = atomAreaBounds.getHeight();
		// Without a visible label, the offset is just the direction vector, giving atomPoint.x +
		// directionX and atomPoint.y - directionY.
		if (this.hasLabel(atomAreaBounds)) {
			Quadrants quadrant = this.getQuadrant(directionX, directionY);
			Rectangle cellBounds = this.getCellBounds();
			double attachmentPointX = atomPoint.x + directionX;
			double attachmentPointY = atomPoint.y - directionY;
			Point atomAreaTopLeftCorner = atomAreaBounds.getLocation();
			double cellHeight = cellBounds.getHeight();
			double halfOfaCellHeight = cellBounds.getHeight() / 2.0D;
			// Example: area top 100, height 20, atom y 110, directionY 5, cell height 10. The
			// attachment y is 105, so offset is 5, offsetOffset is 15, and offset becomes 15 + 5 =
			// 20.
			double offset = attachmentPointY - atomAreaTopLeftCorner.getY();
			double offsetOffset = atomAreaHeight - offset;
			offset = offsetOffset + halfOfaCellHeight;
			if (Quadrants.I.equals(quadrant)) {
				// In the example (quadrant I), offsetY = 5 + (20 - 20 + 10) = 15, so the final y
				// is 110 - 15 = 95, above the label.
				offsetY += atomAreaHeight - offset + cellHeight;
			} else if (Quadrants.II.equals(quadrant)) {
				offsetY += atomAreaHeight - offset + cellHeight;
			} else if (Quadrants.III.equals(quadrant)) {
				// Example for quadrant III with directionY -5 and the same area: offset becomes 5
				// + 5 = 10, offsetY = -15, and the final y is 110 + 15 = 125, below the label.
				offsetY -= offset;
			} else if (Quadrants.IV.equals(quadrant)) {
				offsetY -= offset;
			}
		}

		double x = atomPoint.x + offsetX;
		double y = atomPoint.y - offsetY;
		double z = atomPoint.z;
		return new DPoint3(x, y, z);
	}

	/**
	 * Both the height and the width must exceed the no-label size; a thin or empty area counts as
	 * unlabelled.
	 */
	private boolean hasLabel(Rectangle atomAreaBounds) {
		double atomAreaHeight = atomAreaBounds.getHeight();
		double atomAreaWidth = atomAreaBounds.getWidth();
		boolean biggerThanTheDefault = atomAreaHeight > ATOM_LABEL_SIZE_WHEN_THERE_IS_NO_VISIBLE_LABEL;
		boolean widerThanTheDefault = atomAreaWidth > ATOM_LABEL_SIZE_WHEN_THERE_IS_NO_VISIBLE_LABEL;
		return biggerThanTheDefault && widerThanTheDefault;
	}

	public void setAtomAndCalculateBondWeights(MolAtom atom) {
		Preconditions.checkNotNull(atom,"atom must be not null! You have to call setAtomAndCalculateBondWeights first!");
		this.atom = atom;
		this.bondWeights = this.getBondWeights(atom);
	}

	private double[] getBondWeights(MolAtom atom) {
		CTransform3D transformMatrix = context.getViewTransform();
		double scale = this.context.getScale();
		return getBondWeights(atom, transformMatrix, scale);
	}

	/**
	 * Finds the atom's index in the context's molecule graph and returns a clone of the screen
	 * coordinate stored at that index.
	 */
	private DPoint3 getAtomPoint(MolAtom atom) {
		MoleculeGraph moleculeGraph = this.context.getMoleculeGraph();
		DPoint3[] screenCoords = this.context.getScreenCoords();
		int atomIndex = moleculeGraph.indexOf(atom);
		return screenCoords[atomIndex].clone();
	}

	private Rectangle getCellBounds() {
		FontSettings fontSettings = this.context.getFontSettings();
		Rectangle2D textBounds = fontSettings.getBounds(DEFAULT_TEXT_FOR_MEASURING_LABEL_WIDTH, FontType.Normal);
		return textBounds.getBounds();
	}

	public boolean isRightDirection() {
		Preconditions.checkNotNull(bondWeights,"bondWeights must be not null! You have to call setAtomAndCalculateBondWeights first!");
		double directionX = bondWeights[0];
		double directionY = bondWeights[1];
		Quadrants quadrant = getQuadrant(directionX, directionY);
		return quadrant.equals(Quadrants.I) || quadrant.equals(Quadrants.IV);
	}


	/**
	 * True when directionX is negative, that is, quadrant II or III.
	 */
	public boolean isLeftDirection() {
		Preconditions.checkNotNull(bondWeights,"bondWeights must be not null!  You have to call setAtomAndCalculateBondWeights first!");
		double directionX = bondWeights[0];
		double directionY = bondWeights[1];
		Quadrants quadrant = getQuadrant(directionX, directionY);
		return quadrant.equals(Quadrants.II) || quadrant.equals(Quadrants.III);
	}


	/**
	 * Zero counts as positive, so (0, 0) is quadrant I. Only a NaN component makes all four tests
	 * false and reaches the exception.
	 */
	private Quadrants getQuadrant(double directionX, double directionY) {
		boolean XandYAreNegative = directionX < 0 && directionY < 0;
		boolean XandYArePositive = directionX >= 0 && directionY >= 0;
		boolean YPositiveXNegative = directionX < 0 && directionY >= 0;
		boolean YNegativeXPositive = directionX >= 0 && directionY < 0;
		if (XandYAreNegative) {
			return Quadrants.III;
		} else if (XandYArePositive) {
			return Quadrants.I;
		} else if (YPositiveXNegative) {
			return Quadrants.II;
		} else if (YNegativeXPositive) {
			return Quadrants.IV;
		} else {
			throw new IllegalArgumentException(String.format("There is no available Quadrant for %s;%s", directionX, directionY));
		}
	}

	/**
	 * Unlike getPosition, this method adds the y component to atomPoint.y instead of subtracting
	 * it, and it ignores any label area.
	 */
	public static DPoint3 getPlacementForAttach(MolAtom atom, DPoint3 atomPoint, CTransform3D transformMatrix, double scale) {
		double[] bondWeights = getBondWeights(atom, transformMatrix, scale);
		double x = atomPoint.x + bondWeights[0];
		double y = atomPoint.y + bondWeights[1];
		double z = atomPoint.z;
		return new DPoint3(x, y, z);
	}

	/**
	 * The bond weight vector is rescaled to length 0.5 * scale and reversed. Example: weights (3,
	 * 4, 0) with scale 10 give r = 5 and c = -1, so the result is (-3, -4, 0). When the vector is
	 * nearly zero (r <= 0.001), a fixed (0, -0.5 * scale, 0) is used, which also avoids dividing
	 * by r.
	 */
	private static double[] getBondWeights(MolAtom atom, CTransform3D transformMatrix, double scale) {
		double[] bondWeights = new double[3];
		atom.bondweights(bondWeights, transformMatrix);
		double r = Math.sqrt(bondWeights[0] * bondWeights[0] + bondWeights[1] * bondWeights[1] + bondWeights[2] * bondWeights[2]);
		double c;
		if (r <= 0.001D) {
			bondWeights[0] = 0.0D;
			bondWeights[1] = -0.5D * scale;
			bondWeights[2] = 0.0D;
		} else {
			c = -0.5D * scale / r;
			bondWeights[0] *= c;
			bondWeights[1] *= c;
			bondWeights[2] *= c;
		}
		return bondWeights;
	}

}
