package beldetia.core.calculations.valencecheck;

/**
 * Options of the valence check of a molecule.
 */
public class ValenceCheckOptions {

    /** the default valence check */
    public static final ValenceCheckOptions DEFAULT = new ValenceCheckOptions();
}
