package beldetia.marvin.paint.internal;

/**
 * Called when the painted atoms change, so the kept label areas are dropped.
 */
public interface CoveringLabelCallback {

    /**
     * Takes no arguments: all kept label areas are dropped, not just the changed ones.
     */
    void reinitialize();
}
