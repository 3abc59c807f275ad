package beldetia.marvin.paint;

/**
 * Atom and bond property keys that hold painting data and are not shown as properties.
 */
public enum NonVisiblePropertyKey {
    GRAPHICAL_PROPERTY_LABEL_ALIGNMENT,
    GRAPHICAL_PROPERTY_FORMATTED_LABEL,
    GRAPHICAL_PROPERTY_FORMATTED_RIGHT_LABEL,
    GRAPHICAL_PROPERTY_FORMATTED_LEFT_LABEL,
    /** The identifier an analysis box knows its molecule by. */
    GRAPHICAL_PROPERTY_MOLECULE_ID;

    /**
     * Compares with the constant names. An unknown or null key gives false.
     */
    public static boolean isNonVisiblePropertyKey(String key) {
        for (NonVisiblePropertyKey k : values()) {
            if (k.toString().equals(key)) {
                return true;
            }
        }
        return false;
    }
}
