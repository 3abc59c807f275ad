package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.swing.actions.graphics.InsertArrowAction;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MAssigner;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MPolyline;

/**
 * Makes the representation of an arrow object of a document, or a new, undefined one of a kind for drawing.
 */
public final class ArrowRepresentationFactory {

    private ArrowRepresentationFactory() {
    }

    /**
     * The representation of the arrow: its class, then the head flags of the end (or the start) choose the kind.
     *
     * @return null if the object is not a line
     */
    public static ArrowRepresentation createFor(MObject o, MolPainterTransformations transformations) {
        // Electron flows and assigners are checked before the MPolyline test. The assigner cast
        // assumes an MAssigner is an MPolyline.
        if (o instanceof MEFlow) {
            return new ElectronFlowArrowRepresentation((MEFlow) o, transformations);
        }
        if (o instanceof MAssigner) {
            return new MergeAssignArrowRepresentation((MPolyline) o, transformations);
        }
        if (!(o instanceof MPolyline)) {
            return null;
        }
        MPolyline mpl = (MPolyline) o;
        // The head flags of the end (point index 1) choose the kind. The values 2 and 128 both
        // give a curved arrow.
        switch (mpl.getArrowFlags(1)) {
            case 8:
                return new RetrosyntheticArrowRepresentation(mpl, transformations);
            case 16:
                return new EquilibriumArrowRepresentation(mpl, transformations);
            case 32:
                return new DashedArrowRepresentation(mpl, transformations);
            case 64:
                return new CrossedArrowRepresentation(mpl, transformations);
            case 2:
            case 128:
                return new CurvedArrowRepresentation(mpl, transformations);
            default:
                // With no special end flag, a start flag of 1 gives a resonance arrow and anything
                // else a single arrow.
                return mpl.getArrowFlags(0) == 1 ? new ResonanceArrowRepresentation(mpl, transformations)
                        : new SingleArrowRepresentation(mpl, transformations);
        }
    }

    /** A new arrow of the kind, without points yet. */
    public static ArrowRepresentation createFor(InsertArrowAction.Type type) {
        // A type without its own case falls to the single arrow.
        switch (type) {
            case Dashed:
                return new DashedArrowRepresentation();
            case Crossed:
                return new CrossedArrowRepresentation();
            case Curved:
                return new CurvedArrowRepresentation();
            case Equilibrium:
                return new EquilibriumArrowRepresentation();
            case Resonance:
                return new ResonanceArrowRepresentation();
            case Retrosynthetic:
                return new RetrosyntheticArrowRepresentation();
            case MergeAssign:
                return new MergeAssignArrowRepresentation();
            default:
                return new SingleArrowRepresentation();
        }
    }
}
