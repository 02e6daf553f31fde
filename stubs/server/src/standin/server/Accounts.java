package standin.server;

import com.google.gson.*;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.util.*;

import standin.server.Model.*;
import standin.server.StandInServer.Raw;

import static standin.server.ApiError.*;
import static standin.server.StandInServer.*;

/** Countries, accounts, tokens, e-mail codes and follow records. */
final class Accounts {
  private static final String NEW_ACCOUNT = "1", PASSWORD = "2";
  private static final String[] PROFILE = {"nickname", "first_name", "last_name", "avatar", "height", "weight",
    "mobile", "bs_unit", "sex", "birthday", "suffer_type", "suffer_time"};

  private final StandInServer server;
  private final SecureRandom random = new SecureRandom();
  private final List<Country> countries = new ArrayList<>();
  private final Map<Integer, User> users = new LinkedHashMap<>();
  private final Map<String, Integer> tokens = new HashMap<>();
  private final Map<String, Code> codes = new HashMap<>();
  private final Map<String, Follow> follows = new LinkedHashMap<>();
  private int nextUserId = 10001, nextFollowId = 1;

  Accounts(StandInServer server) {
    this.server = server;
    String base = server.baseUrl();
    for (String c : new String[] {"US:United States:1", "GB:United Kingdom:0", "DE:Deutschland:1", "AU:Australia:0"}) {
      String[] s = c.split(":");
      countries.add(new Country(s[1], s[0], s[2], base, base + "page/terms", base + "page/privacy"));
    }
  }

  void register(Router r) {
    r.post("/api/country/getList", req -> countries);
    r.post("/api/email/send", this::sendCode);
    r.post("/api/email/verify_code", req -> checkCode(req, req.str("from"), false));
    r.post("/api/user/register", this::register);
    r.post("/api/user/login", this::login);
    r.post("/api/user/thirdLogin", req -> third(req, false));
    r.post("/api/user/thirdRegister", req -> third(req, true));
    r.post("/api/user/getuserinfo", req -> {
      User u = user(req);
      u.mode = req.opt("mode", u.mode);
      return view(u, req.str("token"));
    });
    r.post("/api/user/foundPassword", this::foundPassword);
    r.post("/api/user/updateinfo", this::updateInfo);
    r.post("/api/user/updatePassword", this::updatePassword);
    r.post("/api/user/settarget", this::setTarget);
    r.post("/api/user/setAlertRange", this::setAlertRange);
    r.post("/api/user/logout", req -> {
      tokens.remove(req.opt("token", ""), user(req).id);
      return EMPTY;
    });
    r.post("/api/user/closeFinishTip", req -> {
      touch(user(req)).finish_tip = "0";
      return EMPTY;
    });
    r.post("/api/user/closeUser", this::close);
    r.post("/api/follow/closeFollow", this::close);
    r.post("/api/follow_record/invite", this::invite);
    r.post("/api/follow_record/followerList", this::followerList);
    r.post("/api/follow_record/delete", this::deleteFollow);
    r.get("/page/terms", req -> Raw.text("Terms of use of the local stand-in server."));
    r.get("/page/privacy", req -> Raw.text("Privacy notice of the local stand-in server."));
  }

  /** The account of "token"; unknown or logged out: 200002. */
  User user(Req req) throws ApiError {
    Integer id = tokens.get(req.opt("token", ""));
    if (id == null) {
      throw new ApiError(TOKEN_INVALID, "token invalid, please log in again");
    }
    return users.get(id);
  }

  private User byEmail(String email) {
    return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
  }

  /** The app's UserEntity. */
  private JsonObject view(User u, String token) {
    JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
    o.addProperty("token", token);
    if (u.birthday > 0) {
      LocalDate born = Instant.ofEpochSecond(u.birthday).atZone(ZoneOffset.UTC).toLocalDate();
      o.addProperty("age", Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears());
    }
    server.glucose.describeUser(u, o);
    return o;
  }

  private JsonObject login(User u) {
    byte[] bytes = new byte[20];
    random.nextBytes(bytes);
    String token = HexFormat.of().formatHex(bytes);
    tokens.put(token, u.id);
    return view(u, token);
  }

  private static User touch(User u) {
    u.update_time = "" + now();
    return u;
  }

  /** A new account; the country sets the default glucose unit. */
  private User newUser(String email, Req req) {
    User u = new User();
    u.id = nextUserId++;
    u.email = email;
    u.create_time = now();
    for (Country c : countries) {
      if (c.code().equalsIgnoreCase(req.opt("country_code", ""))) {
        u.country = c.code();
        u.country_name = c.language_name();
        u.bs_unit = c.unit();
      }
    }
    users.put(u.id, touch(u));
    log("account " + u.id + " created for " + email);
    return u;
  }

  private static String email(Req req) throws ApiError {
    String email = req.str("email");
    checkParam(email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"), "not an e-mail address: " + email);
    return email;
  }

  /** from 1: new account, 2: password reset. The code is printed. */
  private Object sendCode(Req req) throws ApiError {
    String email = email(req);
    String from = req.str("from");
    checkParam(from.matches("[12]"), "from must be 1 (new account) or 2 (password)");
    check(NEW_ACCOUNT.equals(from) == (byEmail(email) == null),
        NEW_ACCOUNT.equals(from) ? "this e-mail is already registered" : "no account uses this e-mail");
    Code code = new Code(String.format(Locale.ROOT, "%04d", random.nextInt(10000)), from,
        now() + 600);
    codes.put(email.toLowerCase(Locale.ROOT), code);
    // The code is only written to the server log, where lastCode can also read it back; no e-mail
    // is sent, unlike a real e-mail verification service.
    log("e-mail code for " + email + " (from=" + from + "): " + code.code());
    return EMPTY;
  }

  String lastCode(String email) {
    Code code = codes.get(email.toLowerCase(Locale.ROOT));
    return code == null ? null : code.code();
  }

  private Object checkCode(Req req, String from, boolean consume) throws ApiError {
    String key = email(req).toLowerCase(Locale.ROOT);
    Code code = codes.get(key);
    check(code != null && code.from().equals(from) && code.expires() >= now(),
        "verification code expired or not sent");
    check(code.code().equals(req.str("verify_code")), "wrong verification code");
    if (consume) {
      codes.remove(key);
    }
    return EMPTY;
  }

  private static String newPassword(Req req, String key, String repeatKey) throws ApiError {
    String password = req.str(key);
    checkParam(password.length() >= 8, "the password needs at least 8 characters");
    checkParam(password.equals(req.opt(repeatKey, password)), "the passwords do not match");
    return password;
  }

  private static void setPassword(User u, String password) {
    u.passwordHash = hash(u, password);
  }

  private static boolean passwordMatches(User u, String password) {
    return u.passwordHash != null && u.passwordHash.equals(hash(u, password));
  }

  /** SHA-256 of the password salted with the account id. */
  private static String hash(User u, String password) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      return HexFormat.of().formatHex(md.digest((u.id + ":" + password).getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private Object register(Req req) throws ApiError {
    String email = email(req);
    String password = newPassword(req, "password", "re_password");
    check(byEmail(email) == null, "this e-mail is already registered");
    checkCode(req, NEW_ACCOUNT, true);
    User u = newUser(email, req);
    setPassword(u, password);
    return login(u);
  }

  private Object login(Req req) throws ApiError {
    User u = byEmail(email(req));
    check(u != null && passwordMatches(u, req.str("password")), "wrong e-mail or password");
    return login(u);
  }

  /** By third_id; third_token cannot be verified here. */
  private Object third(Req req, boolean create) throws ApiError {
    req.str("third_token");
    String thirdId = req.str("third_id");
    User u = users.values().stream().filter(x -> thirdId.equals(x.google_id)).findFirst().orElse(null);
    check(create || u != null, "no account for this sign-in");
    check(!create || (u == null && byEmail(email(req)) == null), "the account exists");
    if (create) {
      u = newUser(email(req), req);
      u.google_id = thirdId;
    }
    return login(u);
  }

  private Object foundPassword(Req req) throws ApiError {
    User u = byEmail(email(req));
    check(u != null, "no account uses this e-mail");
    String password = newPassword(req, "password", "re_password");
    checkCode(req, PASSWORD, true);
    setPassword(touch(u), password);
    tokens.values().removeIf(id -> id == u.id);
    return EMPTY;
  }

  private Object updatePassword(Req req) throws ApiError {
    User u = user(req);
    check(passwordMatches(u, req.str("old_pwd")), "the current password is wrong");
    setPassword(touch(u), newPassword(req, "new_pwd", "re_new_pwd"));
    return EMPTY;
  }

  /** Stores the profile fields sent; the profile counts as filled in. */
  private Object updateInfo(Req req) throws ApiError {
    User u = user(req);
    checkParam(req.params.getOrDefault("bs_unit", "0").matches("[01]"), "bs_unit must be 0 (mmol/L) or 1 (mg/dL)");
    for (String key : PROFILE) {
      String value = req.params.get(key);
      try {
        Field f = User.class.getDeclaredField(key);
        if (value != null && (f.getType() == String.class || !value.isEmpty())) {
          f.set(u, f.getType() == int.class ? Integer.valueOf(value)
              : f.getType() == long.class ? (Object) Long.valueOf(value) : value);
        }
      } catch (NumberFormatException e) {
        throw new ApiError(PARAM, "not an integer: " + key);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    u.info_type = "1";
    return view(touch(u), req.str("token"));
  }

  /** Targets in mmol/L. */
  private Object setTarget(Req req) throws ApiError {
    User u = user(req);
    float high = req.flt("target_high");
    float low = req.flt("target_low");
    checkParam(low >= 2.2f && high <= 25f && low < high, "need 2.2 <= low < high <= 25");
    touch(u).target_high = high;
    u.target_low = low;
    return EMPTY;
  }

  /** Each range is a JSON list of {value, hour:"HH:mm"}, kept as sent. */
  private Object setAlertRange(Req req) throws ApiError {
    User u = user(req);
    checkParam(req.has("alert_high_range") || req.has("alert_low_range"), "missing parameter: alert_*_range");
    for (String key : new String[] {"alert_high_range", "alert_low_range"}) {
      try {
        for (JsonElement e : JsonParser.parseString(req.opt(key, "[]")).getAsJsonArray()) {
          Float.parseFloat(e.getAsJsonObject().get("value").getAsString());
          LocalTime.parse(e.getAsJsonObject().get("hour").getAsString());
        }
      } catch (RuntimeException e) {
        throw new ApiError(PARAM, key + " must be a JSON list of {value, hour:\"HH:mm\"}");
      }
    }
    u.alert_high_range = req.opt("alert_high_range", u.alert_high_range);
    u.alert_low_range = req.opt("alert_low_range", u.alert_low_range);
    touch(u);
    return EMPTY;
  }

  /** Deletes the account and its data; a sent "password" must match. */
  private Object close(Req req) throws ApiError {
    User u = user(req);
    check(!req.has("password") || passwordMatches(u, req.str("password")), "the password is wrong");
    follows.values().removeIf(f -> f.email.equalsIgnoreCase(u.email) || f.user_id.equals("" + u.id));
    users.remove(u.id);
    tokens.values().removeIf(id -> id == u.id);
    server.glucose.dropUser(u.id);
    server.records.dropUser(u.id);
    log("account " + u.id + " closed");
    return EMPTY;
  }

  /** The invite stays pending (status 1). */
  private Object invite(Req req) throws ApiError {
    User u = user(req);
    String email = email(req);
    check(!email.equalsIgnoreCase(u.email) && follows.values().stream().noneMatch(
        f -> f.user_id.equals("" + u.id) && f.email.equalsIgnoreCase(email)), "this e-mail cannot be invited");
    Follow f = new Follow();
    f.id = "" + nextFollowId++;
    f.user_id = "" + u.id;
    f.email = email;
    f.first_name = req.str("first_name");
    f.last_name = req.str("last_name");
    f.status = "1";
    f.create_time = f.update_time = "" + now();
    follows.put(f.id, f);
    log("follow invite " + f.id + " sent to " + email);
    return EMPTY;
  }

  private Object followerList(Req req) throws ApiError {
    User u = user(req);
    List<Follow> list = new ArrayList<>();
    for (Follow f : follows.values()) {
      if (f.user_id.equals("" + u.id)) {
        User follower = byEmail(f.email);
        f.follow_id = follower == null ? "0" : "" + follower.id;
        f.nickname = follower == null ? "" : follower.nickname;
        list.add(f);
      }
    }
    return list;
  }

  void accept(String email) {
    follows.values().stream().filter(f -> f.email.equalsIgnoreCase(email)).forEach(f -> f.status = "5");
  }

  /** Either side of a follow may delete it. */
  private Object deleteFollow(Req req) throws ApiError {
    User u = user(req);
    Follow f = follows.get(req.str("id"));
    check(f != null && (f.user_id.equals("" + u.id) || f.email.equalsIgnoreCase(u.email)), "no such follow record");
    follows.remove(f.id);
    return EMPTY;
  }
}
