package beldetia.struc.prop;

import beldetia.struc.MProp;

/** String property. */
public class MStringProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final String value;

    public MStringProp(String value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }

    @Override
    public String getPropType() {
        return "string";
    }
}
