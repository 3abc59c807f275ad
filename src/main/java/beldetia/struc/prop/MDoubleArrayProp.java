/*
 * Property holding a double array that is copied on the way in and on every read, so callers never
 * hold the stored array; its type name is "double[]".
 */
package beldetia.struc.prop;

import java.util.Arrays;

import beldetia.struc.MProp;

/** Property holding an array of doubles. */
public class MDoubleArrayProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final double[] value;

    public MDoubleArrayProp(double[] value) {
        // A null array throws NullPointerException here.
        this.value = value.clone();
    }

    public double[] getDoubleArray() {
        return value.clone();
    }

    @Override
    public Object getPropValue() {
        // Each call returns a new copy.
        return getDoubleArray();
    }

    @Override
    public String getPropType() {
        return "double[]";
    }

    @Override
    public String toString() {
        return Arrays.toString(value);
    }
}
