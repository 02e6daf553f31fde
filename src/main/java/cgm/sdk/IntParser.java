package cgm.sdk;

import java.util.function.ToIntFunction;

/**
 * Parses one part of a version string such as "1.1.0.0".
 */
public final class IntParser implements ToIntFunction<String> {
    /** The argument is ignored. */
    public IntParser(int variant) {
    }

    @Override
    public int applyAsInt(String value) {
        return Integer.parseInt(value);
    }
}
