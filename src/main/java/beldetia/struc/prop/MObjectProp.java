package beldetia.struc.prop;

import beldetia.struc.MProp;

/** Property holding a value of the type it names: "string", "double", "integer" or "object" for any other. */
public class MObjectProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final Object value;
    private final String type;

    public MObjectProp(Object value) {
        // Without a type, the value is labelled "object".
        this(value, "object");
    }

    public MObjectProp(Object value, String type) {
        this.value = value;
        // The type name is not checked against the value's class.
        this.type = type;
    }

    @Override
    public Object getPropValue() {
        return value;
    }

    @Override
    public String getPropType() {
        return type;
    }
}
