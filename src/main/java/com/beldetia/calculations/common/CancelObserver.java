package com.beldetia.calculations.common;

/**
 * Tells a running calculation whether it should stop.
 */
public interface CancelObserver {

    /**
     * Polled by the running calculation; once true, it should stop.
     */
    boolean isCancelled();
}
