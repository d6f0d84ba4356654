/*
 * Holds one static threshold chosen by name; each logging call passes a fixed level from 1 (ERROR)
 * to 4 (DEBUG) and prints with its level name to standard output only when that level is at or
 * below the threshold.
 */
package unnamed;

/**
 * Console log. The level comes from the JAD's DEBUG attribute: OFF, ERROR, WARN, INFO or DEBUG;
 * trace adds the stack trace of logged exceptions.
 */
public final class Log {
    private static final String[] LEVELS = { "OFF", "ERROR", "WARN", "INFO", "DEBUG" };
    private static int level;
    private static boolean trace;

    public static void setLevel(String name) {
        // A null or unknown name leaves the threshold at 0, OFF, so nothing prints; the match
        // ignores case.
        level = 0;
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equalsIgnoreCase(name)) {
                level = i;
            }
        }
    }

    public static void setTrace(boolean enabled) {
        trace = enabled;
    }

    public static void debug(String message) {
        print(4, message, null);
    }

    public static void info(String message) {
        print(3, message, null);
    }

    public static void warn(String message) {
        print(2, message, null);
    }

    public static void error(String message) {
        print(1, message, null);
    }

    public static void error(String message, Throwable t) {
        print(1, message, t);
    }

    private static void print(int messageLevel, String message, Throwable t) {
        if (messageLevel <= level) {
            System.out.println(LEVELS[messageLevel] + ": " + message);
            // Only error(message, t) can pass a throwable.
            if (trace && t != null) {
                t.printStackTrace();
            }
        }
    }
}
