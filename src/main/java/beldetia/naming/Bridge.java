package beldetia.naming;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of the name converters that are tried after the built-in parser and dictionaries.
 */
public final class Bridge {
    /**
     * Copy-on-write, so a converter registered while another thread iterates is not seen by that
     * iteration, which never fails.
     */
    private static final List<NameConverter> CONVERTERS = new CopyOnWriteArrayList<NameConverter>();

    private Bridge() {
    }

    public static Iterable<NameConverter> getNameConverters() {
        return CONVERTERS;
    }

    public static void register(NameConverter converter) {
        CONVERTERS.add(converter);
    }
}
