package standin.server;

/** A refused request, answered as an envelope with this code and message. */
final class ApiError extends Exception {
  private static final long serialVersionUID = 1L;
  static final int PARAM = 100001, FAILED = 100002, UNAUTHORIZED = 100003, TOKEN_INVALID = 200002;
  static final int DEVICE_NOT_FOUND = 300012, DEVICE_EXPIRED = 300013;

  final int code;

  ApiError(int code, String message) {
    super(message);
    this.code = code;
  }

  /** Malformed or missing input (100001) unless ok. */
  static void checkParam(boolean ok, String message) throws ApiError {
    if (!ok) {
      throw new ApiError(PARAM, message);
    }
  }

  /** A well-formed request the current state refuses (100002) unless ok. */
  static void check(boolean ok, String message) throws ApiError {
    if (!ok) {
      throw new ApiError(FAILED, message);
    }
  }
}
