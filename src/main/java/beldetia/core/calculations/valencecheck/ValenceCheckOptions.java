package beldetia.core.calculations.valencecheck;

import java.io.Serializable;

/**
 * Options of the valence check of a molecule.
 */
public class ValenceCheckOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the default valence check */
    public static final ValenceCheckOptions DEFAULT = new ValenceCheckOptions();
}
