package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import beldetia.struc.prop.MDoubleArrayProp;
import beldetia.struc.prop.MObjectProp;

/**
 * Ordered map of named properties (molecule and document properties, SDF data fields).
 */
public class MPropertyContainer implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion ordered. Replacing an existing key keeps its original position.
     */
    private LinkedHashMap<String, MProp> props = new LinkedHashMap<>();

    public MProp get(String key) {
        return props.get(key);
    }

    /** Stores a property; null removes the key. */
    public void set(String key, MProp prop) {
        if (prop == null) {
            props.remove(key);
        } else {
            props.put(key, prop);
        }
    }

    /**
     * Stores a value wrapped in the matching property type (String, Double, Integer, double[], MProp or any
     * other object); null removes the key.
     */
    public void setObject(String key, Object value) {
        set(key, toProp(value));
    }

    public static MProp toProp(Object value) {
        if (value == null || value instanceof MProp) {
            // An MProp is stored as given, not copied, and null stays null.
            return (MProp) value;
        } else if (value instanceof String) {
            return new MObjectProp(value, "string");
        } else if (value instanceof Double || value instanceof Float) {
            // Float is widened and stored as "double", e.g. 1.5f becomes 1.5.
            return new MObjectProp(((Number) value).doubleValue(), "double");
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // Short and Byte are widened to int. Long is not in this branch.
            return new MObjectProp(((Number) value).intValue(), "integer");
        } else if (value instanceof double[]) {
            return new MDoubleArrayProp((double[]) value);
        }
        // Every other type, Long and Boolean included, goes to the generic property.
        return new MObjectProp(value);
    }

    /** The value of the property, or null. */
    public Object getObject(String key) {
        MProp p = props.get(key);
        return p == null ? null : p.getPropValue();
    }

    /** The property as a string, or null. */
    public String getString(String key) {
        MProp p = props.get(key);
        // Numbers come back as text, formatted by the value's toString.
        return p == null ? null : p.toString();
    }

    public void setString(String key, String value) {
        // A null value removes the key.
        setObject(key, value);
    }

    public void remove(String key) {
        props.remove(key);
    }

    public boolean containsKey(String key) {
        return props.containsKey(key);
    }

    public int size() {
        return props.size();
    }

    public String[] getKeys() {
        return props.keySet().toArray(new String[0]);
    }

    public List<MProp> getPropList() {
        return new ArrayList<>(props.values());
    }

    public void clear() {
        props.clear();
    }

    @Override
    public MPropertyContainer clone() {
        MPropertyContainer c = new MPropertyContainer();
        for (Map.Entry<String, MProp> e : props.entrySet()) {
            // Each property is cloned, so replacing a value in the copy leaves this container
            // alone. The held values may still be shared.
            c.props.put(e.getKey(), e.getValue().cloneProp());
        }
        return c;
    }
}
