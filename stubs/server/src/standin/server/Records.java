package standin.server;

import com.google.gson.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import standin.server.Model.*;
import standin.server.StandInServer.Raw;

import static standin.server.ApiError.*;
import static standin.server.StandInServer.*;

/** Life records, uploaded files, Bluetooth logs and news. */
final class Records {
  private static final String FOOD = "food_record", SPORT = "sports_record", MEDICINE = "medicine_record";
  private static final String FINGER = "pure_finger_blood";
  private static final String[] LISTS = {"food_record_list", "sports_record_list", "medicine_record_list",
    "insulin_record_list", "pure_finger_blood_record_list"};

  private final StandInServer server;
  private final Map<Integer, Life> lives = new LinkedHashMap<>();
  private final List<StoredFile> files = new ArrayList<>();
  private final List<News> news = new ArrayList<>();
  final List<String> btLogs = new ArrayList<>();
  private int nextLifeId = 1;

  Records(StandInServer server) {
    this.server = server;
    addNews("Time in range", "What the share of readings in range tells you.", "Stand-in",
        "Time in range is the share of readings between the low and high targets.");
  }

  void register(Router r) {
    for (String kind : new String[] {FOOD, SPORT, MEDICINE, FINGER}) {
      r.post("/api/" + kind + (kind.equals(FINGER) ? "/add" : "/simpleAdd"), req -> add(req, kind));
      r.post("/api/" + kind + "/getRecordInfo", req -> info(owned(req, kind)));
      r.post("/api/" + kind + "/delete", req -> {
        lives.remove(owned(req, kind).id);
        return EMPTY;
      });
      if (!kind.equals(FINGER)) {
        r.post("/api/" + kind + "/getRecordAnalysis", req -> analysis(owned(req, kind)));
      }
    }
    r.post("/api/life_record/getDayList", req -> {
      long[] w = req.window();
      return lifeLists(server.accounts.user(req).id, w[0], w[1]);
    });
    r.post("/api/upload/single", this::upload);
    r.get("/files/", req -> {
      StoredFile f = files.get(index(req.path.split("/")[2], files.size()));
      return new Raw(f.contentType, f.bytes, null);
    });
    r.post("/api/device/uploadbtlog", this::btLog);
    r.post("/api/news/index", req -> {
      server.accounts.user(req);
      List<News> newest = new ArrayList<>(news);
      Collections.reverse(newest);
      return Glucose.page(newest, req.page(), 10);
    });
    r.get("/news/", req -> Raw.text(news.get(index(req.path.substring(6), news.size())).body));
  }

  /** A 1-based id from a path, as a list index. */
  private static int index(String id, int size) throws ApiError {
    check(id.matches("\\d{1,9}") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= size, "not found");
    return Integer.parseInt(id) - 1;
  }

  void dropUser(int userId) {
    lives.values().removeIf(l -> l.userId == userId);
  }

  /** Adds a record, or replaces it when "id" is sent. Times are epoch seconds. */
  private Object add(Req req, String kind) throws ApiError {
    User u = server.accounts.user(req);
    Life l = new Life();
    l.id = req.has("id") ? owned(req, kind).id : nextLifeId;
    l.userId = u.id;
    l.kind = kind;
    l.type = req.integer("type", 1);
    int maxType = kind.equals(FINGER) ? 8 : kind.equals(FOOD) ? 4 : kind.equals(MEDICINE) ? 2 : 1;
    checkParam(l.type >= 1 && l.type <= maxType, "type must be from 1 to " + maxType);
    if (kind.equals(FINGER)) {
      float value = req.flt("fb_val");
      checkParam(value > 0 && value <= 40, "fb_val must be in mmol/L");
      l.fb_val = Stats.fmt(value);
      l.time = req.lng("create_time");
      l.target_level = value >= u.target_high ? 5 : value <= u.target_low ? -5 : 0;
    } else {
      l.title = req.opt("title", "");
      l.time = req.lng("time");
      l.pics = req.opt("pics", "");
    }
    checkParam(l.time > 0 && l.time <= now() + 86400, "the time must be epoch seconds, not in the future");
    if (l.id == nextLifeId) {
      nextLifeId++;
    }
    lives.put(l.id, l);
    return EMPTY;
  }

  private Life owned(Req req, String kind) throws ApiError {
    User u = server.accounts.user(req);
    Life l = lives.get(req.integer("id", 0));
    check(l != null && l.userId == u.id && l.kind.equals(kind), "no such record");
    return l;
  }

  /** The app's LifeInfoEntity; the time key depends on the kind. */
  private static JsonObject info(Life l) {
    String timeKey = l.kind.equals(FINGER) ? "create_time" : l.kind.replace("_record", "_time");
    return obj("id", l.id, "type", l.type, "title", l.title, "fb_val", l.fb_val, "pics", l.pics,
        "target_level", l.target_level, timeKey, l.time);
  }

  /** The five record lists of the app's day entities, for [start, end]. */
  JsonObject lifeLists(int userId, long start, long end) {
    JsonObject o = new JsonObject();
    for (String key : LISTS) {
      o.add(key, new JsonArray());
    }
    List<Life> mine = new ArrayList<>(lives.values().stream()
        .filter(l -> l.userId == userId && l.time >= start && l.time <= end).toList());
    mine.sort(Comparator.comparingLong(l -> l.time));
    for (Life l : mine) {
      String key = l.kind.equals(FOOD) ? LISTS[0] : l.kind.equals(SPORT) ? LISTS[1]
          : l.kind.equals(FINGER) ? LISTS[4] : LISTS[l.type == 2 ? 3 : 2];
      o.getAsJsonArray(key).add(obj("id", l.id, "type", l.type, "time", l.time, "pics", l.pics,
          "title", l.kind.equals(FINGER) ? l.fb_val : l.title,
          "before_blood_sugar", server.glucose.valueBefore(userId, l.time)));
    }
    return o;
  }

  /** Glucose from 1 h before to 3 h after a record; max, min and swing after it. */
  private Object analysis(Life l) {
    long start = l.time - 3600;
    long end = l.time + 3 * 3600;
    Stats after = new Stats(server.glucose.window(l.userId, l.time, end, 0));
    return obj("type", l.type, "title", l.title, "time", l.time, "start_time", start, "end_time", end,
        "before_blood_sugar", server.glucose.valueBefore(l.userId, l.time),
        "highest", after.high(),
        "lowest", after.low(),
        "fluctuate", after.lage(), "blood_sugar_list", server.glucose.window(l.userId, start, end, 0));
  }

  /** Keeps the "file" part in memory; answers a URL that serves it. */
  private Object upload(Req req) throws ApiError {
    server.accounts.user(req);
    StoredFile file = req.files.get("file");
    checkParam(file != null, "missing file part: file");
    files.add(file);
    log("stored upload " + files.size() + " (" + file.name + ", " + file.bytes.length + " bytes)");
    return obj("file", server.baseUrl() + "files/" + files.size() + "/"
        + URLEncoder.encode(file.name, StandardCharsets.UTF_8).replace("+", "%20"));
  }

  /** A log path on this server must name an uploaded file. */
  private Object btLog(Req req) throws ApiError {
    User u = server.accounts.user(req);
    String path = req.str("log_path");
    String prefix = server.baseUrl() + "files/";
    if (path.startsWith(prefix)) {
      index(path.substring(prefix.length()).split("/")[0], files.size());
    }
    log("BT log from account " + u.id + ": " + path);
    btLogs.add(path);
    return EMPTY;
  }

  void addNews(String title, String intro, String source, String body) {
    News n = new News();
    n.title = title;
    n.intro = intro;
    n.source = source;
    n.body = body;
    n.mtime = String.valueOf(now());
    n.url = server.baseUrl() + "news/" + (news.size() + 1);
    news.add(n);
  }
}
