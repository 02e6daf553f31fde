package standin.server;

import java.util.*;

/** Path table; a GET path ending in "/" also takes every path one segment below it. */
final class Router {

  interface Handler {
    Object handle(Req req) throws ApiError;
  }

  private final Map<String, Handler> routes = new HashMap<>();

  void post(String path, Handler handler) {
    routes.put("POST " + path, handler);
  }

  void get(String path, Handler handler) {
    routes.put("GET " + path, handler);
  }

  boolean isApi(String path) {
    return routes.containsKey("POST " + path);
  }

  Handler find(String method, String path) {
    int slash = path.indexOf('/', 1);
    Handler exact = routes.get(method + " " + path);
    return exact != null || slash < 0 ? exact : routes.get(method + " " + path.substring(0, slash + 1));
  }
}
