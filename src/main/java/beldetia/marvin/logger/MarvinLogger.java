/*
 * Gives every caller the same java.util.logging logger, "beldetia.marvin", fetched once when the
 * class loads.
 */
package beldetia.marvin.logger;

import java.util.logging.Logger;

/**
 * The logger of the Marvin classes.
 */
public final class MarvinLogger {

    private static final Logger LOGGER = Logger.getLogger("beldetia.marvin");

    private MarvinLogger() {
    }

    public static Logger getMarvinLogger() {
        return LOGGER;
    }
}
