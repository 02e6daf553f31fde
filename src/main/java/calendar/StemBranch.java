/*
 * Turns an index into a two-part cyclic name, taking one of ten STEMS by index % 10 and one of
 * twelve BRANCHES by index % 12. Separate methods derive that index from a day, a month or a year,
 * and ganzhiOfMonth relies on a solar-term day from GattEventListener to choose the month's
 * offset.
 */
package calendar;

import java.time.LocalDate;

import org.jetbrains.annotations.NotNull;

public final class StemBranch {

    public static final StemBranch INSTANCE = new StemBranch(0);
    public StemBranch() { }

    public StemBranch(int marker) { }

    @NotNull
    public String ganzhiOfIndex(int index) {
        // Both parts advance together, so the pairs repeat every 60 indices; for example, index 13
        // gives STEMS[3] and BRANCHES[1].
        return STEMS[(index % TEN)] + BRANCHES[(index % 12)];
    }

    @NotNull
    public String ganzhiOfDate(int y, int m, int d) {
        //Calculation of days
        long days = LocalDate.of(y, m, d).toEpochDay()-1;
        return ganzhiOfIndex((int) (days - KeyUtil.BASE_EPOCH_DAY + 41));
    }
    @NotNull
    public String ganzhiOfMonth(int y, int m, int d) {
        // Counts months from the start of 1900 and adds 11 before the solar-term day of term 2m-1,
        // otherwise 12; for example, (1900, 1, d) gives 12 or 13.
        int i = (y - 1900)*12 +m;
        if(d < GattEventListener.INSTANCE.solarTermDay(y, 2*m-1)) {
            i += 11; }
        else {
            i += 12; }
        return ganzhiOfIndex(i);
    }
    @NotNull
    public String ganzhiOfYear(int year) {
        // 1864 is the first year of a 60-year cycle
        return ganzhiOfIndex((year - 1864));
    }

    private static final int TEN = 10;

    public static final String[] STEMS
            = {"\u7532", "\u4e59", "\u4e19", "\u4e01", "\u620a",
                "\u5df1", "\u5e9a", "\u8f9b", "\u58ec", "\u7678"};

    public static final String[] BRANCHES
            = {"\u5b50", "\u4e11", "\u5bc5", "\u536f", "\u8fb0",
                "\u5df3", "\u5348", "\u672a", "\u7533", "\u9149",
            "\u620c", "\u4ea5"};

}
