package beldetia.marvin.util;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads optional modules by class name.
 */
public final class MarvinModule {

    private static final Logger LOG = Logger.getLogger(MarvinModule.class.getName());

    private MarvinModule() {
    }

    /**
     * @param className the module's class, with a public no-argument constructor
     * @param parent    the component asking for the module
     * @return a new instance of the class, or null if it cannot be loaded
     */
    public static Object loadClass(String className, Component parent) {
        try {
            // The class needs a public no-argument constructor. Loading also runs its static
            // initialisation.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            LOG.log(Level.WARNING, "Cannot load module " + className, e);
            return null;
        }
    }
}
