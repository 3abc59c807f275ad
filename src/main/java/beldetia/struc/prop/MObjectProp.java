package beldetia.struc.prop;

import beldetia.struc.MProp;

/** Property holding any other object. */
public class MObjectProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final Object value;

    public MObjectProp(Object value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }

    @Override
    public String getPropType() {
        return "object";
    }
}
