package core;

import java.util.Locale;

public class StringFormat {

    /**
     * The period in the largest of s, ms, us and ns that keeps the figure at 1 or more, e.g.
     * 2500000 gives "2.500 ms".
     */
    public static String formatNanoPeriod(long nanos) {
        // Locale.ROOT keeps a dot as the decimal point whatever the default locale is.
        if (nanos >= 1000000000L) return String.format(Locale.ROOT, "%.3f s", nanos / 1e9);
        if (nanos >= 1000000L) return String.format(Locale.ROOT, "%.3f ms", nanos / 1e6);
        if (nanos >= 1000L) return String.format(Locale.ROOT, "%.3f us", nanos / 1e3);
        // Below 1000 the figure stays in ns, e.g. 999 gives "999.000 ns"; negative values also end
        // up here.
        return String.format(Locale.ROOT, "%.3f ns", (double) nanos);
    }
}
