package blecallback;

/**
 * Failure of switching notifications on.
 */
public interface NotifyFailureCallback extends NotifyCallback {
}
