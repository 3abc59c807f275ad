package beldetia.core.calculations.valencecheck;

import java.io.Serializable;

/**
 * Options of the valence check of a molecule.
 */
public class ValenceCheckOptions implements Serializable {

    /**
     * Keep this value while the serialized form stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /** the default valence check */
    public static final ValenceCheckOptions DEFAULT = new ValenceCheckOptions();

    /**
     * These field defaults are the settings of DEFAULT and of each new Builder.
     */
    private boolean localAromaticChecking = true;
    private boolean traditionalNitrogenAllowed;

    /**
     * Builds options: local aromatic checking on and traditional (five-valent) nitrogen refused unless set.
     */
    public static class Builder {

        /**
         * build returns this same instance, so setters called after build change the options
         * already built.
         */
        private final ValenceCheckOptions options = new ValenceCheckOptions();

        public Builder setLocalAromaticChecking(boolean check) {
            options.localAromaticChecking = check;
            return this;
        }

        public Builder setTraditionalNitrogenAllowed(boolean allowed) {
            options.traditionalNitrogenAllowed = allowed;
            return this;
        }

        public ValenceCheckOptions build() {
            return options;
        }
    }
}
