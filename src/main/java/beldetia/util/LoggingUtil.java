/*
 * Gives java.util.logging loggers named by the class's fully qualified name.
 */
package beldetia.util;

import java.util.logging.Logger;

public final class LoggingUtil {
    private LoggingUtil() {
    }

    public static Logger getLogger(Class<?> cls) {
        return Logger.getLogger(cls.getName());
    }
}
