package beldetia.marvin.paint.internal.graphicselement.bond.decorator;

import beldetia.struc.MolBond;

import java.util.Collections;

/** The decorators of a bond. The structure model holds no bond marks, so there are none. */
public class BondDecoratorFactory {

    private BondDecoratorFactory() {
    }

    public static Iterable<BondDecorator> getDecoratorsFor(MolBond bond) {
        // Always an empty list and never null, so callers can loop over it without a check. The
        // list is shared and cannot be added to.
        return Collections.emptyList();
    }
}
