/*
 * Implementations receive the bond, its configurer and the target context, and paint directly into
 * that context.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.decorator;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.Graphics2D;

/** Extra marks painted over a bond. */
public interface BondDecorator {

    void decorateBond(MolBond bond, BondConfigurer configurer, Graphics2D g);
}
