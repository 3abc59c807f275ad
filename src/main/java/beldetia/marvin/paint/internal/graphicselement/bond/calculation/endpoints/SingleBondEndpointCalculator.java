/*
 * Returns the two end points of the single line from atom1 to atom2, cut down to its longest part
 * outside the visible label patches, or two nulls if the labels cover it completely.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.geom.Point2D;

/** One line between the atoms, cut at the atom labels. */
public class SingleBondEndpointCalculator extends BondEndpointCalculator {

    @Override
    public Point2D[] getEndPoints(MolBond bond, BondConfigurer configurer) {
        return clip(configurer.getGraphicalLocation(bond.getAtom1()), configurer.getGraphicalLocation(bond.getAtom2()),
                getLabelPatches(bond, configurer));
    }
}
