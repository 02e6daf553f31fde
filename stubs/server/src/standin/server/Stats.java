package standin.server;

import com.google.gson.*;

import java.time.*;
import java.util.*;

import standin.server.Model.*;

import static standin.server.StandInServer.*;

/** Statistics over time-sorted readings (mmol/L); "--" means not enough data. */
final class Stats {
  static final float VERY_LOW = 3.0f, VERY_HIGH = 13.9f;
  static final int INTERVAL = 180;
  static final String NONE = "--";

  final List<Reading> list;
  private final double[] values;

  Stats(List<Reading> sorted) {
    list = sorted;
    values = sorted.stream().mapToDouble(r -> r.blood_sugar).toArray();
  }

  boolean empty() {
    return values.length == 0;
  }

  double mean() {
    return Arrays.stream(values).average().orElse(0);
  }

  double sd() {
    double m = mean();
    return Math.sqrt(Arrays.stream(values).map(v -> (v - m) * (v - m)).average().orElse(0));
  }

  Reading highest() {
    return list.stream().max((a, b) -> Float.compare(a.blood_sugar, b.blood_sugar)).orElse(null);
  }

  Reading lowest() {
    return list.stream().min((a, b) -> Float.compare(a.blood_sugar, b.blood_sugar)).orElse(null);
  }

  String high() {
    return empty() ? NONE : fmt(highest().blood_sugar);
  }

  String low() {
    return empty() ? NONE : fmt(lowest().blood_sugar);
  }

  String average() {
    return empty() ? NONE : fmt(mean());
  }

  String sdText() {
    return empty() ? NONE : fmt(sd());
  }

  /** Coefficient of variation, %. */
  String cv() {
    return empty() ? NONE : fmt(sd() / mean() * 100);
  }

  /** Glucose management indicator, % (mean converted to mg/dL). */
  String gmi() {
    return empty() ? NONE : fmt(3.31 + 0.02392 * mean() * 18);
  }

  /** Estimated HbA1c, %. */
  String estimatedA1c() {
    return empty() ? NONE : fmt((mean() * 18 + 46.7) / 28.7);
  }

  String lage() {
    return empty() ? NONE : fmt(highest().blood_sugar - lowest().blood_sugar);
  }

  int countBelow(float limit) {
    return (int) Arrays.stream(values).filter(v -> v < limit).count();
  }

  int countAbove(float limit) {
    return (int) Arrays.stream(values).filter(v -> v > limit).count();
  }

  /** Percent and minutes per band, with the cut-offs. */
  JsonObject tir(float low, float high) {
    int n = values.length;
    int veryLow = countBelow(VERY_LOW);
    int below = countBelow(low) - veryLow;
    int veryHigh = countAbove(VERY_HIGH);
    int above = countAbove(high) - veryHigh;
    int normal = n - veryLow - below - veryHigh - above;
    int minutes = INTERVAL / 60;
    return obj("very_low_value", fmt(VERY_LOW), "low_value", fmt(low), "high_value", fmt(high),
        "very_high_value", fmt(VERY_HIGH), "very_low", percent(veryLow, n), "low", percent(below, n),
        "normal", percent(normal, n), "high", percent(above, n), "very_high", percent(veryHigh, n),
        "very_low_time", veryLow * minutes, "low_time", below * minutes, "normal_time", normal * minutes,
        "high_time", above * minutes, "very_high_time", veryHigh * minutes);
  }

  /** Below, in and above the target range, %. */
  JsonObject rate(float low, float high) {
    int n = values.length;
    return obj("low", percent(countBelow(low), n), "high", percent(countAbove(high), n),
        "normal", percent(n - countBelow(low) - countAbove(high), n));
  }

  /** MAGE: mean of swings between turning points larger than one SD. */
  String mage() {
    if (values.length < 3) {
      return NONE;
    }
    List<Double> turns = new ArrayList<>(List.of(values[0]));
    int direction = 0;
    for (int i = 1; i < values.length; i++) {
      int step = Double.compare(values[i], values[i - 1]);
      if (step != 0 && direction != 0 && step != direction) {
        turns.add(values[i - 1]);
      }
      direction = step != 0 ? step : direction;
    }
    turns.add(values[values.length - 1]);
    double sd = sd();
    double sum = 0;
    int count = 0;
    for (int i = 1; i < turns.size(); i++) {
      double swing = Math.abs(turns.get(i) - turns.get(i - 1));
      sum += swing > sd ? swing : 0;
      count += swing > sd ? 1 : 0;
    }
    return fmt(count == 0 ? 0 : sum / count);
  }

  /** Mean difference to the reference reading 24 h (+-90 s) earlier. */
  String modd(List<Reading> reference) {
    double sum = 0;
    int count = 0;
    int j = 0;
    for (Reading r : list) {
      long target = r.create_time - 86400;
      while (j < reference.size() && reference.get(j).create_time < target - INTERVAL / 2) {
        j++;
      }
      if (j < reference.size() && reference.get(j).create_time <= target + INTERVAL / 2) {
        sum += Math.abs(r.blood_sugar - reference.get(j).blood_sugar);
        count++;
      }
    }
    return count == 0 ? NONE : fmt(sum / count);
  }

  /** Share of expected readings (one per interval) up to end or now. */
  String coverage(long start, long end) {
    long expected = (Math.min(end, now()) - start) / INTERVAL;
    return empty() || expected <= 0 ? "0" : percent((int) Math.min(values.length, expected), (int) expected);
  }

  /** Sorted values per local hour of day. */
  private double[][] byHour(ZoneId zone) {
    double[][] hours = new double[24][];
    for (int h = 0; h < 24; h++) {
      int hour = h;
      hours[h] = list.stream().filter(r -> Instant.ofEpochSecond(r.create_time).atZone(zone).getHour() == hour)
          .mapToDouble(r -> r.blood_sugar).sorted().toArray();
    }
    return hours;
  }

  /** Hourly max, mean, min, 10/25/75/90th percentiles; "0" for empty hours. */
  JsonObject envelope(ZoneId zone) {
    String[] keys = {"max", "avg", "min", "10", "25", "75", "90"};
    JsonObject o = new JsonObject();
    for (String key : keys) {
      o.add("device_" + key + "_bloodsugar_arr", new JsonArray());
    }
    for (double[] v : empty() ? new double[0][] : byHour(zone)) {
      double[] row = v.length == 0 ? new double[7] : new double[] {v[v.length - 1], Arrays.stream(v).average()
        .orElse(0), v[0], percentile(v, 10), percentile(v, 25), percentile(v, 75), percentile(v, 90)};
      for (int k = 0; k < keys.length; k++) {
        o.getAsJsonArray("device_" + keys[k] + "_bloodsugar_arr").add(fmt(row[k]));
      }
    }
    return o;
  }

  /** Mean per slot of the day, slots of slotHours labelled "HH:00". */
  JsonObject byTimeOfDay(ZoneId zone, int slotHours) {
    JsonArray x = new JsonArray();
    JsonArray y = new JsonArray();
    double[][] hours = empty() ? new double[0][] : byHour(zone);
    for (int start = 0; start < hours.length; start += slotHours) {
      x.add(String.format(Locale.ROOT, "%02d:00", start));
      y.add(fmt(Arrays.stream(hours, start, start + slotHours).flatMapToDouble(Arrays::stream).average().orElse(0)));
    }
    return xy(x, y);
  }

  static JsonObject xy(JsonArray x, JsonArray y) {
    return obj("x", x, "y", y);
  }

  /** Runs of readings below (sign -1) or above (1) a limit. */
  int events(float limit, int sign) {
    int count = 0;
    boolean inside = false;
    for (double v : values) {
      boolean out = sign < 0 ? v < limit : v > limit;
      count += out && !inside ? 1 : 0;
      inside = out;
    }
    return count;
  }

  private static double percentile(double[] sorted, int p) {
    double rank = p / 100.0 * (sorted.length - 1);
    int lo = (int) rank;
    return sorted[lo] + (sorted[Math.min(lo + 1, sorted.length - 1)] - sorted[lo]) * (rank - lo);
  }

  static String fmt(double v) {
    return String.format(Locale.ROOT, "%.1f", v);
  }

  /** "0", "25" or "12.5". */
  static String percent(int part, int whole) {
    double p = whole == 0 ? 0 : Math.round(part * 1000.0 / whole) / 10.0;
    return p == Math.rint(p) ? String.valueOf((long) p) : fmt(p);
  }
}
