package app.ble;

/**
 * Log text for a progress value in percent.
 */
public final class ProgressFormatter {
    private ProgressFormatter() {
    }

    public static String format(String label, int progress) {
        return label + progress + "%";
    }
}
