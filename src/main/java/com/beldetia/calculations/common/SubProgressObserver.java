package com.beldetia.calculations.common;

/**
 * Receives the progress of one task: the number of work units is set by {@link #switchToDeterminate(int)},
 * each finished unit is reported by {@link #worked(int)} and the end by {@link #done()}.
 */
public interface SubProgressObserver extends CancelObserver {

    /**
     * Sets the number of units that the worked() calls add up to.
     */
    void switchToDeterminate(int totalWork);

    void worked(int work);

    void done();
}
