/*
 * TimeClock backed by elapsedRealtime, which counts from boot and ignores wall-clock changes.
 */
package time;

import android.os.SystemClock;

/** A monotonic clock. */
public class MonotonicClock implements TimeClock {

  @Override
  public long now() {
    return SystemClock.elapsedRealtime();
  }
}
