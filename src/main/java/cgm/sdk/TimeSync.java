package cgm.sdk;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Wall-clock time as the sensor exchanges it: year (2 bytes, high first), month, day, hour,
 * minute, second. Both directions use the phone's time zone.
 */
public final class TimeSync {
    public final int year;
    public final byte month;
    public final byte day;
    public final byte hour;
    public final byte minute;
    public final byte second;

    public TimeSync(long millis) {
        this(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    /** Reads the layout above; a shorter array reads as 1970-01-01 00:00:00. */
    public TimeSync(byte[] data) {
        this(data.length < 7 ? LocalDateTime.of(1970, 1, 1, 0, 0)
                : LocalDateTime.of((data[0] & 255) << 8 | (data[1] & 255), data[2], data[3], data[4], data[5], data[6]));
    }

    private TimeSync(LocalDateTime time) {
        year = time.getYear();
        month = (byte) time.getMonthValue();
        day = (byte) time.getDayOfMonth();
        hour = (byte) time.getHour();
        minute = (byte) time.getMinute();
        second = (byte) time.getSecond();
    }

    public long toEpochSecond() {
        return LocalDateTime.of(year, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
