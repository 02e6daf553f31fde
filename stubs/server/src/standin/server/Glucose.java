package standin.server;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;

import standin.server.Model.*;
import standin.server.StandInServer.Raw;

import static standin.server.ApiError.*;
import static standin.server.StandInServer.*;

/** Sensors, readings, alarms, statistics and export. */
final class Glucose {
  private static final long WARMUP = 3600, SENSOR_LIFE = 15 * 86400;
  private static final int PAGE = 10, READING_PAGE = 20;

  private final StandInServer server;
  private final Map<String, Equipment> equipment = new HashMap<>();
  private final Map<Integer, Device> devices = new LinkedHashMap<>();
  private final Map<Integer, Map<String, Reading>> readings = new HashMap<>();
  private final Map<Integer, List<Alarm>> alarms = new HashMap<>();
  private int nextDeviceId = 1;
  private long nextReadingId = 1;

  Glucose(StandInServer server) {
    this.server = server;
  }

  void register(Router r) {
    r.post("/api/sdk/auth", this::sdkAuth);
    r.post("/api/equipment/getInfoBySn", this::infoBySn);
    r.post("/api/device/bind", this::bind);
    r.post("/api/device/unbind", this::unbind);
    r.post("/api/device/getDeviceList", req -> devicePage(req, this::deviceView));
    r.post("/api/device/getReportList", req -> devicePage(req, d -> report(d, req.zone())));
    r.post("/api/bloodsugar/batchadd", this::batchAdd);
    r.post("/api/bloodsugar/getRtData", this::realTime);
    r.post("/api/bloodsugar/getDataByDate", this::dayData);
    r.post("/api/bloodsugar/getDataStatByDates", this::multiDay);
    r.post("/api/bloodsugar/getPeriodData", this::periodData);
    r.post("/api/Bloodsugar/export", this::export);
    r.post("/api/msg/bsAlarmList", this::alarmList);
    r.get("/report/", this::reportPage);
  }

  void addEquipment(String sn, Map<String, String> values) {
    Equipment e = GSON.fromJson(GSON.toJsonTree(values), Equipment.class);
    e.name = sn;
    equipment.put(sn, e);
  }

  void dropUser(int userId) {
    readings.remove(userId);
    alarms.remove(userId);
    devices.values().removeIf(d -> d.userId == userId);
  }

  static <T> List<T> page(List<T> list, int page, int size) {
    int from = (int) Math.min(list.size(), (page - 1L) * size);
    return list.subList(from, Math.min(list.size(), from + size));
  }

  /** Readings in [start, end] (of deviceId if > 0), oldest first; no warm-up or failed packets. */
  List<Reading> window(int userId, long start, long end, int deviceId) {
    List<Reading> out = new ArrayList<>(readings.getOrDefault(userId, Map.of()).values().stream()
        .filter(r -> r.blood_sugar > 0 && r.type != 1 && r.type != 5 && r.create_time >= start
            && r.create_time <= end && (deviceId <= 0 || r.device_id == deviceId)).toList());
    out.sort(Comparator.comparingLong((Reading r) -> r.create_time).thenComparingLong(r -> r.id));
    return out;
  }

  private List<Reading> all(int userId, int deviceId) {
    return window(userId, 0, Long.MAX_VALUE, deviceId);
  }

  /** The latest reading in the half hour up to the time, or 0. */
  float valueBefore(int userId, long time) {
    List<Reading> list = window(userId, time - 1800, time, 0);
    return list.isEmpty() ? 0f : list.get(list.size() - 1).blood_sugar;
  }

  /** The user's active device; one past its life is ended (finish_tip 1). */
  private Device current(User u) {
    for (Device d : devices.values()) {
      long expiry = d.sensor_start_time + WARMUP + SENSOR_LIFE;
      if (d.userId == u.id && d.end_time == 0 && now() > expiry) {
        end(d, expiry, "1", "");
        u.finish_tip = "1";
      } else if (d.userId == u.id && d.end_time == 0) {
        return d;
      }
    }
    return null;
  }

  private static void end(Device d, long time, String type, String error) {
    d.end_time = time;
    d.end_type = type;
    d.err_code = error;
    log("device " + d.id + " (" + d.sn + ") ended, end_type " + type);
  }

  /** The app's DeviceEntity. */
  private JsonObject deviceView(Device d) {
    JsonObject o = GSON.toJsonTree(d).getAsJsonObject();
    o.add("code", GSON.toJsonTree(equipment.get(d.sn)));
    List<Reading> list = all(d.userId, d.id);
    if (list.isEmpty()) {
      return o;
    }
    Reading last = list.get(list.size() - 1);
    return put(o, "last_blood_sugar", "" + last.blood_sugar, "last_bloodsugar_time", "" + last.create_time,
        "last_bloodsugar_trend", "" + last.trend, "last_target_level", "" + last.target_level);
  }

  /** The device fields of a user or heartbeat reply. */
  void describeUser(User u, JsonObject o) {
    Device d = current(u);
    put(o, "device_info", d == null ? null : deviceView(d), "device_id", d == null ? 0 : d.id,
        "equipment_id", d == null ? "0" : "" + d.id, "device_num", devices.values().stream()
        .filter(x -> x.userId == u.id).count(), "max_bloodsugar_id", "" + readings.getOrDefault(u.id, Map.of())
        .values().stream().mapToLong(r -> r.id).max().orElse(0));
  }

  /** Known sensors, unused or worn by this user. */
  private Equipment checkSensor(String sn, User u) throws ApiError {
    if (!equipment.containsKey(sn)) {
      throw new ApiError(DEVICE_NOT_FOUND, "no sensor with serial number " + sn);
    }
    for (Device d : devices.values()) {
      if (d.sn.equals(sn) && d.end_time > 0) {
        throw new ApiError(DEVICE_EXPIRED, "sensor " + sn + " has already been used");
      }
      check(!d.sn.equals(sn) || d.userId == u.id, "sensor " + sn + " is bound to another account");
    }
    return equipment.get(sn);
  }

  /** The vendor SDK licence check: always refused. */
  private Object sdkAuth(Req req) throws ApiError {
    log("SDK licence check refused for appid " + req.str("appid"));
    req.str("sign");
    req.lng("timestamp");
    throw new ApiError(UNAUTHORIZED, "licence refused: this stand-in grants none");
  }

  /** JSON calls (from the SDK) with an unknown token get 100003. */
  private Object infoBySn(Req req) throws ApiError {
    String sn = req.str("sn");
    try {
      return checkSensor(sn, server.accounts.user(req));
    } catch (ApiError e) {
      throw e.code == TOKEN_INVALID && req.jsonBody
          ? new ApiError(UNAUTHORIZED, "token not recognised") : e;
    }
  }

  private Object bind(Req req) throws ApiError {
    User u = server.accounts.user(req);
    String sn = req.str("sn");
    checkSensor(sn, u);
    long now = now();
    long start = req.lng("sensor_start_time", 0) <= 0 ? now : req.lng("sensor_start_time", 0);
    checkParam(start <= now + 86400 && start >= now - SENSOR_LIFE, "bad sensor_start_time");
    Device d = current(u);
    if (d != null && d.sn.equals(sn)) {
      return deviceView(d);
    }
    if (d != null) {
      end(d, now, "3", "");
    }
    d = new Device();
    d.id = nextDeviceId++;
    d.userId = u.id;
    d.sn = sn;
    d.device_name = req.opt("device_name", sn);
    d.version = req.opt("version", "");
    d.sensor_start_time = start;
    d.report_url = server.baseUrl() + "report/" + d.id;
    devices.put(d.id, d);
    u.finish_tip = "0";
    log("device " + d.id + " (" + sn + ") bound to account " + u.id);
    return deviceView(d);
  }

  /** end_type 4 (finished) and 5 (fault) make the app show its end dialog. */
  private Object unbind(Req req) throws ApiError {
    User u = server.accounts.user(req);
    Device d = current(u);
    check(d != null, "no sensor is bound");
    String type = req.opt("end_type", "0");
    end(d, now(), type, req.opt("err_code", ""));
    u.finish_tip = "5".equals(type) ? "2" : "4".equals(type) ? "1" : u.finish_tip;
    return EMPTY;
  }

  private Object devicePage(Req req, Function<Device, JsonObject> shape) throws ApiError {
    User u = server.accounts.user(req);
    current(u);
    List<Device> mine = new ArrayList<>(devices.values().stream().filter(d -> d.userId == u.id).toList());
    Collections.reverse(mine);
    return page(mine, req.page(), PAGE).stream().map(shape).toList();
  }

  /** The app's ReportInfoEntity, one per sensor wear. */
  private JsonObject report(Device d, ZoneId zone) {
    Stats s = new Stats(all(d.userId, d.id));
    return put(GSON.toJsonTree(d).getAsJsonObject(), "total", "" + s.list.size(), "envelope", s.envelope(zone),
        "coverage", s.coverage(d.sensor_start_time + WARMUP, d.end_time == 0 ? Long.MAX_VALUE : d.end_time));
  }

  /** A sensor's report URL serves its readings as CSV. */
  private Object reportPage(Req req) throws ApiError {
    String id = req.path.substring("/report/".length());
    Device d = id.matches("\\d{1,9}") ? devices.get(Integer.parseInt(id)) : null;
    check(d != null, "no such report");
    return csv(d.userId, d.id, req.opt("bs_unit", "0"), req.zone());
  }

  /**
   * Stores readings by device and package number, sets target_level and records an alarm when a
   * new reading passes the account's low or high alert value, at or above high or below low as the
   * app warns. Replies as HeartbeatEntity and SyncBloodSugarEntity.
   */
  private Object batchAdd(Req req) throws ApiError {
    User u = server.accounts.user(req);
    Reading[] batch;
    try {
      batch = GSON.fromJson(req.str("data"), Reading[].class);
    } catch (JsonSyntaxException e) {
      batch = null;
    }
    checkParam(batch != null, "data must be a JSON list of readings");
    for (Reading r : batch) {
      Device d = r == null ? null : devices.get(r.device_id);
      checkParam(d != null && d.userId == u.id, "a reading has a device_id not bound here");
      checkParam(r.create_time > 0 && Float.isFinite(r.blood_sugar), "a reading needs create_time, blood_sugar");
    }
    Map<String, Reading> mine = readings.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    long firstNew = nextReadingId;
    for (Reading r : batch) {
      Reading old = mine.put(r.device_id + ":" + r.package_num, r);
      r.id = old == null ? nextReadingId++ : old.id;
      r.userId = u.id;
      r.target_level = r.blood_sugar > u.target_high ? 5 : r.blood_sugar < u.target_low ? -5 : 0;
    }
    int previous = 0;
    TreeMap<LocalTime, Float> high = alertRange(u.alert_high_range), low = alertRange(u.alert_low_range);
    ZoneId zone = req.zone();
    for (Reading r : all(u.id, 0)) {
      LocalTime at = LocalTime.ofInstant(Instant.ofEpochSecond(r.create_time), zone);
      int level = r.blood_sugar >= alertAt(high, at) ? 5 : r.blood_sugar < alertAt(low, at) ? -5 : 0;
      if (r.id >= firstNew && level != 0 && level != previous) {
        alarms.computeIfAbsent(u.id, k -> new ArrayList<>()).add(new Alarm(level, r.create_time,
            level > 0 ? "High glucose" : "Low glucose", r.blood_sugar));
      }
      previous = level;
    }
    JsonObject o = obj("finish_tip", u.finish_tip, "is_default", u.is_default, "list", batch);
    describeUser(u, o);
    return o;
  }

  /** An alert range as setAlertRange keeps it (a JSON list of {value, hour:"HH:mm"}), by start time. */
  private static TreeMap<LocalTime, Float> alertRange(String range) {
    TreeMap<LocalTime, Float> slots = new TreeMap<>();
    for (JsonElement e : JsonParser.parseString(range).getAsJsonArray()) {
      JsonObject o = e.getAsJsonObject();
      slots.put(LocalTime.parse(o.get("hour").getAsString()), Float.parseFloat(o.get("value").getAsString()));
    }
    return slots;
  }

  /** The value in force at a time of day: before the first start the day's last one holds; NaN for none. */
  private static float alertAt(TreeMap<LocalTime, Float> slots, LocalTime at) {
    Map.Entry<LocalTime, Float> slot = slots.floorEntry(at);
    return slots.isEmpty() ? Float.NaN : (slot != null ? slot : slots.lastEntry()).getValue();
  }

  /** The caller; a "uid" of another account is refused. */
  private User owner(Req req) throws ApiError {
    User u = server.accounts.user(req);
    check(req.integer("uid", u.id) == u.id, "no access to the data of another account");
    return u;
  }

  /** Fields shared by the real-time and one-day replies. */
  private JsonObject day(User u, long[] w, Stats s) {
    return put(server.records.lifeLists(u.id, w[0], w[1]), "average", s.average(), "cv", s.cv(),
        "tir", s.tir(u.target_low, u.target_high), "blood_sugar_list", s.list,
        "highest", s.high(),
        "lowest", s.low());
  }

  private Object realTime(Req req) throws ApiError {
    User u = server.accounts.user(req);
    long[] w = req.window();
    Stats s = new Stats(window(u.id, w[0], w[1], 0));
    List<Reading> every = all(u.id, 0);
    return put(day(u, w, s), "newest_blood_sugar", every.isEmpty() ? null : every.get(every.size() - 1),
        "highest_time", s.empty() ? null : "" + s.highest().create_time,
        "lowest_time", s.empty() ? null : "" + s.lowest().create_time,
        "msg_count", alarms.getOrDefault(u.id, List.of()).stream().filter(a -> a.time() >= w[0] && a.time() <= w[1])
            .count(), "unusual_count", "" + (s.countBelow(u.target_low) + s.countAbove(u.target_high)),
        "total_bloodsugar", s.list.size());
  }

  private Object dayData(Req req) throws ApiError {
    User u = server.accounts.user(req);
    long[] w = req.window();
    Stats s = new Stats(window(u.id, w[0], w[1], 0));
    return put(day(u, w, s), "sd", s.sdText(), "mage", s.mage(), "lage", s.lage(), "mg", s.average(),
        "modd", s.modd(window(u.id, w[0] - 86400, w[0] - 1, 0)));
  }

  /** Period statistics, AGP envelope, day curves, daily swings and events. */
  private Object multiDay(Req req) throws ApiError {
    User owner = owner(req);
    long[] w = req.window();
    checkParam(w[1] - w[0] <= 366L * 86400, "the period may span at most a year");
    ZoneId zone = req.zone();
    Stats s = new Stats(window(owner.id, w[0], w[1], req.integer("device_id", 0)));
    float low = owner.target_low;
    float high = owner.target_high;
    JsonArray lines = new JsonArray();
    JsonArray days = new JsonArray();
    JsonArray swings = new JsonArray();
    JsonArray events = new JsonArray();
    LocalDate day = Instant.ofEpochSecond(w[0]).atZone(zone).toLocalDate();
    LocalDate last = Instant.ofEpochSecond(w[1]).atZone(zone).toLocalDate();
    for (; !day.isAfter(last); day = day.plusDays(1)) {
      long from = day.atStartOfDay(zone).toEpochSecond();
      long to = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
      Stats d = new Stats(s.list.stream().filter(r -> r.create_time >= from && r.create_time < to).toList());
      lines.add(obj("date", from, "data", d.list));
      days.add(day.format(DateTimeFormatter.ofPattern("MM-dd")));
      swings.add(d.empty() ? "0" : d.lage());
      events.add(obj("low", d.events(low, -1), "high", d.events(high, 1)));
    }
    return obj("tir", s.tir(low, high), "total_bloodsugar", "" + s.list.size(), "ave_bloodsugar", s.average(),
        "modd", s.modd(s.list), "cv", s.cv(), "gmi", s.gmi(), "estimate_albumen", s.estimatedA1c(),
        "mage", s.mage(), "sd", s.sdText(), "rate", s.rate(low, high),
        "coverage", s.empty() ? "0" : s.coverage(Math.max(w[0], s.list.get(0).create_time), w[1]),
        "timepoint", s.byTimeOfDay(zone, 3), "average", s.byTimeOfDay(zone, 1), "envelope", s.envelope(zone),
        "day_line", lines, "wave", Stats.xy(days, swings), "events", Stats.xy(days, events));
  }

  private Object periodData(Req req) throws ApiError {
    int deviceId = req.integer("device_id", 0);
    List<Reading> list = all(owner(req).id, deviceId);
    Collections.reverse(list);
    return obj("device_id", deviceId, "list", page(list, req.page(), READING_PAGE));
  }

  private Object export(Req req) throws ApiError {
    User owner = owner(req);
    return csv(owner.id, req.integer("device_id", 0), req.opt("bs_unit", owner.bs_unit), req.zone());
  }

  /** Local time, glucose (bsUnit 0 mmol/L, 1 mg/dL), sensor. */
  private Raw csv(int userId, int deviceId, String bsUnit, ZoneId zone) {
    boolean mg = "1".equals(bsUnit);
    StringBuilder csv = new StringBuilder(mg ? "time,glucose_mg_dl,sensor\n" : "time,glucose_mmol_l,sensor\n");
    for (Reading r : all(userId, deviceId)) {
      csv.append(Instant.ofEpochSecond(r.create_time).atZone(zone).toLocalDateTime()).append(',')
          .append(mg ? "" + Math.round(r.blood_sugar * 18) : Stats.fmt(r.blood_sugar)).append(',')
          .append(devices.get(r.device_id).sn).append('\n');
    }
    return new Raw("text/csv; charset=utf-8", csv.toString().getBytes(StandardCharsets.UTF_8),
        "glucose-" + userId + "-" + deviceId + ".csv");
  }

  /** Newest first; target_level 0 = all, -5 = low, 5 = high. */
  private Object alarmList(Req req) throws ApiError {
    int level = req.integer("target_level", 0);
    List<Alarm> mine = new ArrayList<>(alarms.getOrDefault(server.accounts.user(req).id, List.of()).stream()
        .filter(a -> level == 0 || a.target_level() == level).toList());
    mine.sort(Comparator.comparingLong(a -> -a.time()));
    return page(mine, req.page(), READING_PAGE);
  }
}
