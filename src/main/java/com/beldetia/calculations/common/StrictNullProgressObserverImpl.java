package com.beldetia.calculations.common;

/**
 * Progress observer that reports nothing but checks that it is used in order: work is reported only after
 * {@link #switchToDeterminate(int)}, never more than the total and never after {@link #done()}.
 */
class StrictNullProgressObserverImpl implements SubProgressObserver {

    /**
     * -1 means switchToDeterminate() has not been called yet.
     */
    private int total = -1;
    private int worked;
    private boolean done;

    @Override
    public void switchToDeterminate(int totalWork) {
        // Allowed once, with a non-negative total, and only before done().
        if (totalWork < 0 || total >= 0 || done) {
            throw new IllegalStateException("switchToDeterminate(" + totalWork + ") called in wrong state");
        }
        total = totalWork;
    }

    @Override
    public void worked(int work) {
        // With total 10 and 8 already worked, worked(3) throws. So does any call before
        // switchToDeterminate() or after done().
        if (total < 0 || done || work < 0 || worked + work > total) {
            throw new IllegalStateException("worked(" + work + ") called in wrong state");
        }
        worked += work;
    }

    @Override
    public void done() {
        // done() needs no earlier switchToDeterminate() and no full amount of work.
        if (done) {
            throw new IllegalStateException("done() called twice");
        }
        done = true;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
