/*
 * Concatenates two strings into one log line, with no separator.
 */
package app.ble;

/**
 * Joins log text.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
