/*
 * Stand-in for the app's backend HTTP server, for local builds and tests; it is not the real
 * server. It was written only from the app's own Retrofit interfaces, callers and entity classes,
 * keeps all state in memory and binds to 127.0.0.1 only.
 */
package standin.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.*;

/** Starts the server; API calls are answered with the {"code","msg","data"} envelope. */
public final class StandInServer {
  static final Gson GSON = new Gson();
  static final int SUCCESS = 100000;
  /** The data of a reply without payload (the app's BaseModel<Unit>). */
  static final JsonObject EMPTY = new JsonObject();

  private final HttpServer http;
  private final ExecutorService pool = Executors.newFixedThreadPool(4);
  private final Router router = new Router();
  final Accounts accounts;
  final Glucose glucose;
  final Records records;

  private StandInServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    accounts = new Accounts(this);
    glucose = new Glucose(this);
    records = new Records(this);
    accounts.register(router);
    glucose.register(router);
    records.register(router);
    http.createContext("/", this::exchange);
    http.setExecutor(pool);
  }

  /** Starts a server on the port (0 = any free port). */
  public static StandInServer start(int port) {
    try {
      StandInServer server = new StandInServer(port);
      server.http.start();
      return server;
    } catch (IOException e) {
      throw new IllegalStateException("cannot bind the stand-in server to port " + port, e);
    }
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + port() + "/";
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /** Registers a sensor serial number and its factory values (k1, b1, t1, kv, bo, ...). */
  public synchronized void addEquipment(String sn, Map<String, String> values) {
    glucose.addEquipment(sn, values);
  }

  /** The invitee of each follow to the address accepts it (status 5), as the follower's own app would. */
  public synchronized void acceptFollow(String email) {
    accounts.accept(email);
  }

  /** The last e-mail code sent to the address, or null. */
  public synchronized String lastEmailCode(String email) {
    return accounts.lastCode(email);
  }

  /** The log paths reported through /api/device/uploadbtlog, oldest first. */
  public synchronized java.util.List<String> btLogs() {
    return new java.util.ArrayList<>(records.btLogs);
  }

  /** Usage: StandInServer [port [sensor-sn ...]]. */
  public static void main(String[] args) {
    StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    for (int i = 1; i < args.length; i++) {
      server.addEquipment(args[i], Map.of());
    }
    log("stand-in server on " + server.baseUrl());
  }

  static void log(String message) {
    System.out.println("[stand-in] " + message);
  }

  /** Adds key, value pairs to o, skipping null values. */
  static JsonObject put(JsonObject o, Object... pairs) {
    for (int i = 0; i < pairs.length; i += 2) {
      if (pairs[i + 1] != null) {
        o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
      }
    }
    return o;
  }

  static JsonObject obj(Object... pairs) {
    return put(new JsonObject(), pairs);
  }

  static long now() {
    return System.currentTimeMillis() / 1000;
  }

  /** A reply that is not an envelope: a file, an export or a text page. */
  record Raw(String type, byte[] bytes, String filename) {
    static Raw text(String text) {
      return new Raw("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
    }
  }

  private void exchange(HttpExchange ex) throws IOException {
    try (ex) {
      String path = ex.getRequestURI().getPath();
      boolean get = "GET".equals(ex.getRequestMethod());
      Router.Handler handler = router.find(ex.getRequestMethod(), path);
      if (handler == null) {
        send(ex, router.isApi(path) ? 405 : 404, Raw.text("no such resource: " + path));
        return;
      }
      Object data = null;
      int code = SUCCESS;
      String msg = "success";
      try {
        Req req = new Req(path, ex.getRequestURI().getRawQuery(),
            ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        synchronized (this) {
          data = handler.handle(req);
        }
      } catch (ApiError e) {
        code = e.code;
        msg = e.getMessage();
      } catch (RuntimeException e) {
        e.printStackTrace();
        code = ApiError.FAILED;
        msg = "server error: " + e;
      }
      if (data instanceof Raw raw) {
        send(ex, 200, raw);
      } else if (get) {
        send(ex, 404, Raw.text(msg));
      } else {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data == null ? null : GSON.toJsonTree(data));
        send(ex, 200, new Raw("application/json; charset=utf-8",
            GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8), null));
      }
    }
  }

  private static void send(HttpExchange ex, int status, Raw raw) throws IOException {
    ex.getResponseHeaders().set("Content-Type", raw.type());
    if (raw.filename() != null) {
      ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + raw.filename() + "\"");
    }
    ex.sendResponseHeaders(status, raw.bytes().length == 0 ? -1 : raw.bytes().length);
    ex.getResponseBody().write(raw.bytes());
  }
}
