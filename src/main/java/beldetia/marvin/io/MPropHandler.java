package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * Property value conversions.
 */
public final class MPropHandler {

    private MPropHandler() {
    }

    /**
     * @return the value of the property as text, or null if there is no such key
     */
    public static String convertToString(MPropertyContainer properties, String key) {
        // The text is whatever the container's getString gives for the key.
        return properties.getString(key);
    }
}
