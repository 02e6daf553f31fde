/*
 * TimeClock reading epoch milliseconds, which jump whenever the device clock is changed.
 */
package time;

/** A wall-clock. */
public class WallClock implements TimeClock {

  @Override
  public long now() {
    return System.currentTimeMillis();
  }
}
