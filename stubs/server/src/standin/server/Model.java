package standin.server;

/** Server records. Field names are the JSON keys the app reads; transient fields stay here. */
final class Model {
  private Model() {
  }

  record Country(String language_name, String code, String unit, String api_url, String term, String privacy) {
  }

  record Code(String code, String from, long expires) {
  }

  record Alarm(int target_level, long time, String title, float value) {
  }

  static final class User {
    int id, sex, suffer_type, is_default = 1;
    String email, nickname = "", avatar = "", first_name = "", last_name = "", mobile = "";
    String height = "", weight = "", status = "1", mode = "1", info_type = "0", finger_blood = "0";
    String is_self = "1", bs_unit = "0", finish_tip = "0", alert_switch = "1", urgent_low_alarm = "1";
    // a new account's alert limits: one range for the whole day, at the default target
    String alert_high_range = "[{\"value\":\"10.0\",\"hour\":\"00:00\"}]";
    String alert_low_range = "[{\"value\":\"3.9\",\"hour\":\"00:00\"}]";
    String country = "", country_name = "", google_id, update_time;
    long birthday, suffer_time, create_time;
    float target_low = 3.9f, target_high = 10.0f;
    transient String passwordHash;
  }

  static final class Follow {
    String id, user_id, follow_id, email, first_name, last_name, nickname, status, create_time, update_time;
    String follow_note = "", user_note = "", is_important = "0";
  }

  /** One sensor wear: created by bind, ended by unbind or expiry. */
  static final class Device {
    int id;
    String sn, device_name, version, end_type, err_code, report_url;
    long sensor_start_time, end_time;
    transient int userId;
  }

  /** Factory values of a sensor, looked up by serial number ("name"). */
  static final class Equipment {
    String name, k1 = "", b1 = "", t1 = "", kv = "", bo = "", tc = "", e1 = "", k2 = "", addition = "";
  }

  /** A glucose reading with the keys the app uploads and parses; mmol/L, epoch seconds. */
  static final class Reading {
    long id, app_time, create_time;
    int userId, device_id, package_num, original_current, trend, measure_status, target_level;
    int type, command, uploadStatus;
    String original_data;
    float voltage, original_blood_sugar, processed_blood_sugar, blood_sugar, diff, current, temperature;
  }

  /** Food, sport, medicine (type 1) or insulin (type 2), or fingertip record. */
  static final class Life {
    int id, type, target_level;
    String title, fb_val, pics = "";
    long time;
    transient int userId;
    transient String kind;
  }

  static final class News {
    String title, intro, img = "", source, mtime, url;
    transient String body;
  }

  static final class StoredFile {
    String name, contentType;
    byte[] bytes;
  }
}
