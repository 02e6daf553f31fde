/*
 * Holds a static table from lunar (month, day) pairs to festival names, and looks up the name for
 * a date, returning null when the date is not in the table. getFestivalOn turns day 29 of a 29-day
 * twelfth month into day 30 before calling getFestival, so the (12, 30) entry still matches in
 * years with a short twelfth month.
 */
package calendar;

import java.util.HashMap;

import kotlin.Pair;

import org.jetbrains.annotations.Nullable;

public final class LunarFestivals {
    public static final LunarFestivals INSTANCE = new LunarFestivals(0);

    public LunarFestivals() {
    }

    /**
     * Keys are kotlin Pair values, which compare by content, so a freshly built Pair(month, day)
     * finds its entry.
     */
    public static final HashMap<Pair<Integer, Integer>, String> FESTIVALS = new HashMap<>();
    static {
        FESTIVALS.put(new Pair<>(1, 1), "\u6625\u8282");
        FESTIVALS.put(new Pair<>(1, 15), "\u5143\u5bb5\u8282");
        FESTIVALS.put(new Pair<>(5, 5), "\u7aef\u5348\u8282");
        FESTIVALS.put(new Pair<>(7, 7), "\u4e03\u5915");
        FESTIVALS.put(new Pair<>(7, 15), "\u4e2d\u5143\u8282");
        FESTIVALS.put(new Pair<>(8, 15), "\u4e2d\u79cb\u8282");
        FESTIVALS.put(new Pair<>(9, 9), "\u91cd\u9633\u8282");
        FESTIVALS.put(new Pair<>(10, 15), "\u4e0b\u5143\u8282");
        FESTIVALS.put(new Pair<>(12, 8), "\u814a\u516b\u8282");
        FESTIVALS.put(new Pair<>(12, 23), "\u5c0f\u5e74");
        FESTIVALS.put(new Pair<>(12, 30), "\u9664\u5915");
    }
    @Nullable
    public String getFestival(int month, int day) {
        return FESTIVALS.get(new Pair<>(month, day));
    }

    @Nullable
    public String getFestivalOn(int y, int m, int d) {
        // In a 29-day twelfth month the last day counts as the 30th
        if(12 == m && 29 == d && 29 == KeyUtil.CALENDAR.monthDays(y, m))
            d++;
        // For example, (y, 12, 29) in a year whose twelfth month has 29 days looks up (12, 30).
        return getFestival(m, d);
    }

    public LunarFestivals(int marker) {
    }
}
