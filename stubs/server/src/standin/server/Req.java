package standin.server;

import com.google.gson.*;

import java.net.URLDecoder;
import java.nio.charset.*;
import java.time.*;
import java.util.*;
import java.util.regex.Pattern;

import standin.server.Model.*;

import static standin.server.ApiError.*;

/**
 * A parsed request: query, form fields, multipart text parts and JSON members share one map, so
 * the common parameters (token, timezone, ...) read the same whatever the call's form.
 */
final class Req {
  private static final Charset RAW = StandardCharsets.ISO_8859_1;
  private static final Charset UTF8 = StandardCharsets.UTF_8;

  final String path;
  final boolean jsonBody;
  final Map<String, String> params = new HashMap<>();
  final Map<String, StoredFile> files = new HashMap<>();

  Req(String path, String query, String contentType, byte[] body) throws ApiError {
    this.path = path;
    form(query);
    String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
    jsonBody = type.startsWith("application/json");
    if (body.length > 0 && type.startsWith("application/x-www-form-urlencoded")) {
      form(new String(body, UTF8));
    } else if (body.length > 0 && type.startsWith("multipart/form-data")) {
      multipart(contentType, new String(body, RAW));
    } else if (body.length > 0 && jsonBody) {
      json(new String(body, UTF8));
    } else {
      checkParam(body.length == 0, "unsupported content type: " + contentType);
    }
  }

  boolean has(String key) {
    return params.get(key) != null && !params.get(key).isEmpty();
  }

  String str(String key) throws ApiError {
    checkParam(has(key), "missing parameter: " + key);
    return params.get(key).trim();
  }

  String opt(String key, String def) {
    return has(key) ? params.get(key).trim() : def;
  }

  long lng(String key, long def) throws ApiError {
    try {
      return has(key) ? Long.parseLong(str(key)) : def;
    } catch (NumberFormatException e) {
      throw new ApiError(PARAM, "not an integer: " + key);
    }
  }

  long lng(String key) throws ApiError {
    str(key);
    return lng(key, 0);
  }

  int integer(String key, int def) throws ApiError {
    long v = lng(key, def);
    checkParam(v == (int) v, "out of range: " + key);
    return (int) v;
  }

  float flt(String key) throws ApiError {
    String value = str(key);
    checkParam(value.matches("-?\\d+(\\.\\d+)?"), "not a number: " + key);
    return Float.parseFloat(value);
  }

  /** 1-based page number. */
  int page() throws ApiError {
    int page = integer("page", 1);
    checkParam(page >= 1, "page must be at least 1");
    return page;
  }

  /** The [start_time, end_time] window, epoch seconds. */
  long[] window() throws ApiError {
    long[] w = {lng("start_time"), lng("end_time")};
    checkParam(w[0] <= w[1], "end_time is before start_time");
    return w;
  }

  /** The caller's zone from the common "timezone" parameter, else the server's. */
  ZoneId zone() {
    try {
      return ZoneId.of(opt("timezone", ZoneId.systemDefault().getId()));
    } catch (DateTimeException e) {
      return ZoneId.systemDefault();
    }
  }

  private void form(String text) throws ApiError {
    try {
      for (String pair : text == null ? new String[0] : text.split("&")) {
        int eq = pair.indexOf('=');
        if (!pair.isEmpty()) {
          params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF8),
              eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF8));
        }
      }
    } catch (IllegalArgumentException e) {
      throw new ApiError(PARAM, "malformed form encoding");
    }
  }

  private void json(String text) throws ApiError {
    try {
      for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
        params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
      }
    } catch (RuntimeException e) {
      throw new ApiError(PARAM, "the body must be a JSON object");
    }
  }

  /** Read as ISO-8859-1, one char per byte, so file bytes stay exact. */
  private void multipart(String contentType, String body) throws ApiError {
    String boundary = attribute(contentType, "boundary");
    checkParam(boundary != null && body.contains("--" + boundary), "malformed multipart body");
    String[] parts = body.split("(\r\n)?--" + Pattern.quote(boundary));
    for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
      int split = parts[i].indexOf("\r\n\r\n");
      checkParam(split >= 0, "malformed multipart part");
      String disposition = "";
      String type = "application/octet-stream";
      for (String line : new String(parts[i].substring(0, split).getBytes(RAW), UTF8).split("\r\n")) {
        String lower = line.toLowerCase(Locale.ROOT);
        disposition = lower.startsWith("content-disposition:") ? line : disposition;
        type = lower.startsWith("content-type:") ? line.substring(13).trim() : type;
      }
      byte[] content = parts[i].substring(split + 4).getBytes(RAW);
      String name = attribute(disposition, "name");
      checkParam(name != null, "multipart part without a name");
      if (attribute(disposition, "filename") == null) {
        params.put(name, new String(content, UTF8));
      } else {
        StoredFile file = new StoredFile();
        file.name = attribute(disposition, "filename");
        file.contentType = type;
        file.bytes = content;
        files.put(name, file);
      }
    }
  }

  private static String attribute(String header, String name) {
    for (String piece : header.split(";")) {
      if (piece.trim().startsWith(name + "=")) {
        return piece.trim().substring(name.length() + 1).replace("\"", "");
      }
    }
    return null;
  }
}
