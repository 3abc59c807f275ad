package beldetia.struc;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named properties of an atom or a bond, kept in the order they were put.
 */
public abstract class PropertyHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The map stays null until the first non-null value is put.
     */
    private LinkedHashMap<String, Object> properties;

    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /** Stores a property; null removes it. */
    public void putProperty(String key, Object value) {
        // Null removes the key, so stored values are never null, and a null from getProperty means
        // the key is absent.
        if (value == null) {
            if (properties != null) {
                properties.remove(key);
            }
            return;
        }
        if (properties == null) {
            properties = new LinkedHashMap<>();
        }
        properties.put(key, value);
    }

    public int propertyCount() {
        return properties == null ? 0 : properties.size();
    }

    public Set<Map.Entry<String, Object>> propertySet() {
        // This is the live entry set when properties exist, and an immutable empty set otherwise.
        return properties == null ? Set.of() : properties.entrySet();
    }

    /** Makes the properties of this object a copy of those of the other. */
    protected void copyProperties(PropertyHolder other) {
        // A new map is made, but the values are the same objects as in other.
        properties = other.properties == null ? null : new LinkedHashMap<>(other.properties);
    }
}
