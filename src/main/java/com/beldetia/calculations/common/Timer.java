package com.beldetia.calculations.common;

/**
 * Time formatting helpers.
 */
public final class Timer {

    private Timer() {
    }

    /**
     * Formats a duration, e.g. {@code 850 ms}, {@code 12.3 s} or {@code 2 min 5.0 s}.
     * @param ms the duration in milliseconds
     * @return the duration in the largest fitting unit
     */
    public static String toHumanReadableTimeUnit(long ms) {
        // 850 gives "850 ms", 12345 gives "12.3 s", 125000 gives "2 min 5.0 s", and 3720000 gives
        // "1 h 2 min" with the seconds dropped. Locale.ROOT keeps the decimal point a dot.
        if (ms < 1000) {
            return ms + " ms";
        }
        if (ms < 60000) {
            return String.format(java.util.Locale.ROOT, "%.1f s", ms / 1000.0);
        }
        long min = ms / 60000;
        if (min < 60) {
            return String.format(java.util.Locale.ROOT, "%d min %.1f s", min, (ms % 60000) / 1000.0);
        }
        return String.format(java.util.Locale.ROOT, "%d h %d min", min / 60, min % 60);
    }
}
