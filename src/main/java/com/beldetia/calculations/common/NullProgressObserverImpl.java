package com.beldetia.calculations.common;

/**
 * Progress observer that ignores every report and is never cancelled.
 */
class NullProgressObserverImpl implements SubProgressObserver {

    /**
     * Every report is ignored, so a task can report without checking for a listener.
     */
    @Override
    public void switchToDeterminate(int totalWork) {
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public void done() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
