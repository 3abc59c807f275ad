package beldetia.marvin.paint.internal.bounds;

/**
 * What a bound calculation takes in besides atoms and labels.
 */
public class BoundCalculationSettings {

    /**
     * All three default to true, so a new instance gives the full bounds.
     */
    private boolean enlargeFor3dRot = true;
    private boolean calcDoc = true;
    private boolean calcRlogic = true;

    /** Whether a 3D molecule gets room for any rotation (the bounds of its enclosing sphere). */
    public boolean isEnlargeFor3dRot() {
        return enlargeFor3dRot;
    }

    public void setEnlargeFor3dRot(boolean enlargeFor3dRot) {
        this.enlargeFor3dRot = enlargeFor3dRot;
    }

    /** Whether the other objects of the molecule's document count. */
    public boolean isCalcDoc() {
        return calcDoc;
    }

    public void setCalcDoc(boolean calcDoc) {
        this.calcDoc = calcDoc;
    }

    /** Whether the R-logic lines under an R-group query count. */
    public boolean isCalcRlogic() {
        return calcRlogic;
    }

    public void setCalcRlogic(boolean calcRlogic) {
        this.calcRlogic = calcRlogic;
    }
}
