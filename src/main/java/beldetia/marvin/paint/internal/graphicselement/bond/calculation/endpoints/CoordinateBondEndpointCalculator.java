package beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints;

/** The arrow of a coordinate bond runs on the single line from atom1 to atom2. */
public class CoordinateBondEndpointCalculator extends SingleBondEndpointCalculator {
}
