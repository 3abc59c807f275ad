package beldetia.marvin.sketch.swing.actions.graphics;

/**
 * Inserts an arrow of a kind. Only the kinds are written yet (ArrowRepresentationFactory makes one of each).
 */
public class InsertArrowAction {

    /** The kinds of arrows that can be drawn. */
    public enum Type {
        Single, Dashed, Crossed, Curved, Equilibrium, Resonance, Retrosynthetic, MergeAssign
    }
}
