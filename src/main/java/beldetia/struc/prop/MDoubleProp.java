package beldetia.struc.prop;

import beldetia.struc.MProp;

/** Floating point property. */
public class MDoubleProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final double value;

    public MDoubleProp(double value) {
        this.value = value;
    }

    @Override
    public Object getPropValue() {
        return value;
    }

    @Override
    public String getPropType() {
        return "double";
    }
}
