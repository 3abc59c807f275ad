package beldetia.marvin.util;

/**
 * A module answering calls by name, for modules loaded by class name.
 */
public interface CallbackIface {

    /**
     * @param name the call
     * @param arg  its argument (an Object[] for several)
     * @return the answer of the call
     */
    Object callback(String name, Object arg);
}
