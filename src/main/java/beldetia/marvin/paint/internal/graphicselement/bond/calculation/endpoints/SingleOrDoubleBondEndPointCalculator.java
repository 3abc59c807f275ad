package beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints;

/** A single-or-double query bond has the lines of a double bond; its representation dashes the second one. */
public class SingleOrDoubleBondEndPointCalculator extends DoubleBondEndPointCalculator {
}
