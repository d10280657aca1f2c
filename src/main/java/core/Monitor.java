package core;

/**
 * Prints one line per message with its level: errors on stderr, the rest on stdout.
 */
public class Monitor {

    /**
     * Takes any Object; string concatenation prints a null message as "null".
     */
    public static void debug(Object msg) {
        System.out.println("DEBUG: " + msg);
    }

    public static void info(String msg) {
        System.out.println("INFO: " + msg);
    }

    public static void err(Throwable t) {
        System.err.println("ERROR: " + t);
        // Prints each cause on its own line, starting with the direct one.
        for (Throwable cause = t.getCause(); null != cause; cause = cause.getCause()) {
            System.err.println("ERROR: caused by " + cause);
        }
    }

    public static void duration(String msg, long nanos) {
        System.out.println(String.format("DURATION: %s took %s", msg, StringFormat.formatNanoPeriod(nanos)));
    }
}
