package beldetia.struc.prop;

import beldetia.struc.MProp;

/** Integer property. */
public class MIntegerProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final int value;

    public MIntegerProp(int value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }

    @Override
    public String getPropType() {
        return "int";
    }
}
