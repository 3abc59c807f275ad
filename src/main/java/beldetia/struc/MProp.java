package beldetia.struc;

import java.io.Serializable;

/**
 * A typed property value stored in an {@link MPropertyContainer}.
 */
public abstract class MProp implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** The value held. */
    public abstract Object getPropValue();

    /** Short type name used by the file formats, e.g. "string", "double", "double[]". */
    public abstract String getPropType();

    public MProp cloneProp() {
        try {
            // This is a shallow copy. The copy shares the held value object unless a subclass
            // overrides this.
            return (MProp) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        Object v = getPropValue();
        // A property holding null reads as "", so getString gives "" for it, not null.
        return v == null ? "" : v.toString();
    }
}
