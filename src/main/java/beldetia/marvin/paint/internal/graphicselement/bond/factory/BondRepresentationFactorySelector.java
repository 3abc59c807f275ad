/*
 * Maps a bond to a representation. Stereo single bonds get wedge, hashed wedge or wavy shapes, and
 * coordinate bonds get their own shape. Every other bond becomes a LineBondRepresentation built
 * from the configurer's end points, a line width and the index of the first dashed line. A second
 * entry point draws aromatic ring bonds as one plain single line.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.factory;

import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints.SingleBondEndpointCalculator;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.BondRepresentation;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.CoordinateBondRepresentation;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.HashedWedgeBondRepresentation;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.LineBondRepresentation;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.WavyBondRepresentation;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.WedgeBondRepresentation;
import beldetia.struc.BondType;
import beldetia.struc.MolBond;

/** Chooses the drawing of a bond from its type, stereo flags and boldness. */
public class BondRepresentationFactorySelector {

    /**
     * A sentinel index larger than any line count, meaning that no line of the bond is dashed.
     */
    private static final int NO_DASHED_LINE = Integer.MAX_VALUE;

    private BondRepresentationFactorySelector() {
    }

    public static BondRepresentation createBondShape(MolBond bond, BondConfigurer configurer) {
        BondType type = bond.getBondType();
        if (type == BondType.SINGLE) {
            // Only the STEREO1 bits are compared, so other flag bits cannot hide a stereo value; a
            // single bond with none of these values falls through to plain lines.
            switch (bond.getFlags() & MolBond.STEREO1_MASK) {
                case MolBond.UP:
                    return new WedgeBondRepresentation(bond, configurer);
                case MolBond.DOWN:
                    return new HashedWedgeBondRepresentation(bond, configurer);
                case MolBond.WAVY:
                    return new WavyBondRepresentation(bond, configurer);
                default:
                    break;
            }
        }
        if (type == BondType.COORDINATE) {
            return new CoordinateBondRepresentation(bond, configurer);
        }
        // Bold bonds use the configurer's bold width for all lines instead of the width for that
        // bond.
        float width = bond.isBold() ? (float) configurer.getBoldLineWidth() : configurer.getLineWidth(bond);
        int firstDashedLine = NO_DASHED_LINE;
        if (type == BondType.ANY) {
            firstDashedLine = configurer.getAnyBondStyle() == AnyBondStyle.SOLID ? NO_DASHED_LINE : 0;
        } else if (type == BondType.AROMATIC || type == BondType.SINGLE_OR_DOUBLE
                || type == BondType.SINGLE_OR_AROMATIC || type == BondType.DOUBLE_OR_AROMATIC) {
            // Line indices count from 0, so the value 1 keeps the first line solid and dashes the
            // lines after it.
            firstDashedLine = 1;
        }
        // Plain single, double and triple bonds keep NO_DASHED_LINE, so all their lines are solid.
        return new LineBondRepresentation(bond, configurer, configurer.getEndingPoints(bond), width, firstDashedLine);
    }

    /** A bond of a ring drawn with a circle inside is a single line. */
    public static BondRepresentation createBondShapeForAromaticRingBond(MolBond bond, BondConfigurer configurer) {
        // End points come from a single-line calculator whatever the bond type, no line is dashed,
        // and the bold width is not used.
        return new LineBondRepresentation(bond, configurer,
                new SingleBondEndpointCalculator().getEndPoints(bond, configurer), configurer.getLineWidth(bond),
                NO_DASHED_LINE);
    }
}
