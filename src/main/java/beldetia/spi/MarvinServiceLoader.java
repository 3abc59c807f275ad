package beldetia.spi;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Finds the implementations of a service interface registered under META-INF/services.
 */
public final class MarvinServiceLoader {

    private MarvinServiceLoader() {
    }

    public static <T> List<T> loadService(Class<T> service) {
        List<T> found = new ArrayList<>();
        // This class's loader, not the thread's context loader, must see the providers; all are
        // instantiated at once into a new list.
        for (T t : ServiceLoader.load(service, MarvinServiceLoader.class.getClassLoader())) {
            found.add(t);
        }
        return found;
    }
}
