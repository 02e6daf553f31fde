/*
 * Maps (month, day) pairs to fixed festival names in a static table that is filled once when the
 * class loads, and getFestival returns the entry for a date, or null when the date has none.
 */
package calendar;

import java.util.HashMap;

import kotlin.Pair;

import org.jetbrains.annotations.Nullable;

public final class SolarFestivals {
    public static final SolarFestivals INSTANCE = new SolarFestivals(0);
    /**
     * Static, so every instance shares this table; neither constructor sets any state.
     */
    public static final HashMap<Pair<Integer, Integer>, String> FESTIVALS = new HashMap<>();
    static {
        FESTIVALS.put(new Pair<>(1, 1), "\u5143\u65e6");
        FESTIVALS.put(new Pair<>(2, 14), "\u60c5\u4eba\u8282");
        FESTIVALS.put(new Pair<>(3, 8), "\u5987\u5973\u8282");
        FESTIVALS.put(new Pair<>(3, 12), "\u690d\u6811\u8282");
        FESTIVALS.put(new Pair<>(3, 15), "\u6d88\u8d39\u8005");
        FESTIVALS.put(new Pair<>(4, 1), "\u611a\u4eba\u8282");
        FESTIVALS.put(new Pair<>(5, 1), "\u52b3\u52a8\u8282");
        FESTIVALS.put(new Pair<>(5, 4), "\u9752\u5e74\u8282");
        FESTIVALS.put(new Pair<>(6, 1), "\u513f\u7ae5\u8282");
        FESTIVALS.put(new Pair<>(7, 1), "\u5efa\u515a\u8282");
        FESTIVALS.put(new Pair<>(8, 1), "\u5efa\u519b\u8282");
        FESTIVALS.put(new Pair<>(9, 10), "\u6559\u5e08\u8282");
        FESTIVALS.put(new Pair<>(10, 1), "\u56fd\u5e86\u8282");
    }
    @Nullable
    public String getFestival(int month, int day) {
        // A new Pair is built on each call, and lookup still works because Pair compares by its
        // two values, so (5, 4) matches the entry put for (5, 4).
        return FESTIVALS.get(new Pair<>(month, day));
    }

    public SolarFestivals() {
    }

    public SolarFestivals(int marker) {
    }
}
