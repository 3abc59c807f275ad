package com.beldetia.calculations.common;

import com.google.common.base.Preconditions;

/**
 * Progress observer that ignores every report and is cancelled when its canceller is.
 */
class CancellableNullProgressObserverImpl extends NullProgressObserverImpl {

    private final CancelObserver canceller;

    CancellableNullProgressObserverImpl(CancelObserver canceller) {
        // A null canceller fails here, at construction, not at the first poll.
        this.canceller = Preconditions.checkNotNull(canceller);
    }

    @Override
    public boolean isCancelled() {
        // Delegates on every call, so a later cancellation is seen.
        return canceller.isCancelled();
    }
}
