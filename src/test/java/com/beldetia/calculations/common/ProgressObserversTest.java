/*
 * Checks the no-op progress observers, the cancel observer combinators and the timeout wrapper.
 */
package com.beldetia.calculations.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProgressObserversTest {

    @Test
    void observersAndCancellers() {
        SubProgressObserver forgiving = ProgressObservers.nullProgressObserver();
        forgiving.worked(5);
        forgiving.done();
        assertFalse(forgiving.isCancelled());

        // The strict observer throws on worked before switchToDeterminate and accepts work once it
        // is determinate.
        SubProgressObserver strict = ProgressObservers.createStrictNullObserver();
        assertThrows(IllegalStateException.class, () -> strict.worked(1));
        strict.switchToDeterminate(1);
        strict.worked(1);
        strict.done();

        CancelObserver cancelled = () -> true;
        assertTrue(ProgressObservers.nullProgressObserver(cancelled).isCancelled());
        // anyCancelled accepts a null entry and is cancelled when any given observer is.
        assertTrue(ProgressObservers.anyCancelled(ProgressObservers.noCanceller(), null, cancelled).isCancelled());
        // A timeout of 0 returns the given observer itself, a null observer gives one that is not
        // cancelled, and a negative timeout is rejected.
        assertSame(forgiving, ProgressObservers.orTimeout(forgiving, 0));
        assertFalse(ProgressObservers.orTimeout(null, 0).isCancelled());
        assertThrows(IllegalArgumentException.class, () -> ProgressObservers.orTimeout(forgiving, -1));
    }

    @Test
    void timeoutBranchCancelsAfterTheTimeout() throws InterruptedException {
        // A one second timeout is not cancelled at once but is after a 1.1 second sleep.
        CancelObserver withTimeout = ProgressObservers.orTimeout(ProgressObservers.nullProgressObserver(), 1);
        assertFalse(withTimeout.isCancelled());
        Thread.sleep(1100);
        assertTrue(withTimeout.isCancelled());
    }
}
