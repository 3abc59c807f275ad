package beldetia.marvin.sketch.swing.actions.graphics;

/**
 * The kinds of arrows the editor draws; ArrowRepresentationFactory makes one of each.
 */
public class InsertArrowAction {

    /** The kinds of arrows that can be drawn. */
    public enum Type {
        /**
         * The declaration order fixes each constant's ordinal() value.
         */
        Single, Dashed, Crossed, Curved, Equilibrium, Resonance, Retrosynthetic, MergeAssign
    }
}
