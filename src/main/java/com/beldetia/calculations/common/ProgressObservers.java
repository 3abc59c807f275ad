package com.beldetia.calculations.common;

import com.google.common.annotations.Beta;
import com.google.common.base.Preconditions;

/**
 * Factory methods for progress and cancel observers; the class only holds static methods and
 * cannot be instantiated.
 */
@Beta
public final class ProgressObservers {
    private ProgressObservers() {
    }

    public static SubProgressObserver createStrictNullObserver() {
        return new StrictNullProgressObserverImpl();
    }

    @Deprecated
    public static SubProgressObserver createNullObserver(String taskName) {
        return new StrictNullProgressObserverImpl();
    }

    public static CancelObserver noCanceller() {
        return new CancelObserver() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        };
    }

    public static CancelObserver timeoutCanceller(long timeoutInSeconds) {
        if (timeoutInSeconds < 0) {
            throw new IllegalArgumentException("Illegal timeout: " + timeoutInSeconds);
        }
        if (timeoutInSeconds == 0) {
            return noCanceller();
        }
        // The deadline is fixed when the canceller is created, not at the first isCancelled()
        // call. For example, 30 seconds gives a stop time 30000 ms after creation.
        final long stopTime = System.currentTimeMillis() + timeoutInSeconds * 1000L;
        return new CancelObserver() {
            @Override
            public boolean isCancelled() {
                // The comparison is strict, so the canceller reports cancelled only once the clock
                // has moved past the stop time.
                return System.currentTimeMillis() > stopTime;
            }
        };
    }

    public static CancelObserver anyCancelled(final CancelObserver... cancelObservers) {
        // Only the array itself must be non-null. Null elements are skipped in the loop, and an
        // empty array never reports cancelled.
        Preconditions.checkNotNull(cancelObservers);
        return new CancelObserver() {
            @Override
            public boolean isCancelled() {
                // Observers are checked in argument order, and the loop stops at the first
                // cancelled one, so later observers are not queried on that call.
                for (CancelObserver cancelObserver : cancelObservers) {
                    if (cancelObserver != null && cancelObserver.isCancelled()) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * A {@link CancelObserver} which is cancelled either when the specified {@code cancelObserver} is
     * cancelled or when the specified {@code timeoutInSeconds} has elapsed.
     * If the timeout is ZERO, then the specified cancel observer is used.
     *
     * @param cancelObserver the delegated cancel observer, or {@code null}
     * @param timeoutInSeconds timeout in seconds, {@code 0} represents infinity
     * @return if {@code cancelObserver} is {@code null} and {@code timeoutInSeconds} is 0, then {@code noCanceller()},
     * or {@link #timeoutCanceller(long)} if {@code cancelObserver} is {@code null} and {@code timeoutInSeconds} in not
     * 0, or the specified cancel observer if {@code timeoutInSeconds} is 0 and the specified cancel observer is not
     * {@code null}
     */
    public static CancelObserver orTimeout(CancelObserver cancelObserver, long timeoutInSeconds) {
        if (timeoutInSeconds < 0) {
            throw new IllegalArgumentException("Invalid timeout " + timeoutInSeconds);
        }
        if (cancelObserver == null && timeoutInSeconds == 0) {
            return noCanceller();
        } else if (cancelObserver == null) {
            return timeoutCanceller(timeoutInSeconds);
        } else if (timeoutInSeconds == 0) {
            return cancelObserver;
        } else {
            // The timeout clock starts here, when the combined observer is built, not when it is
            // first polled.
            return anyCancelled(cancelObserver, timeoutCanceller(timeoutInSeconds));
        }
    }

    /**
     * @deprecated Use {@link #noCanceller()} instead.
     */
    @Deprecated
    public static CancelObserver createNoCancelObserver() {
        return noCanceller();
    }

    public static SubProgressObserver nullProgressObserver() {
        return new NullProgressObserverImpl();
    }

    /**
     * @deprecated Use {@link #nullProgressObserver()} instead.
     */
    @Deprecated
    public static SubProgressObserver createForgivingNullObserver() {
        return nullProgressObserver();
    }

    /**
     * Null progress observer that checks whether the specified canceller is cancelled.
     * @param canceller the canceller
     * @return A null progress observer that checks whether the specified canceller is cancelled.
     */
    public static SubProgressObserver nullProgressObserver(CancelObserver canceller) {
        return new CancellableNullProgressObserverImpl(canceller);
    }

}
