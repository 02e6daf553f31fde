/*
 * Dagger module binding TimeClock twice, told apart by the WallTime and Monotonic qualifiers; each
 * call builds a new clock.
 */
package time;

import dagger.Module;
import dagger.Provides;

/** Common time module. */
@Module
public abstract class TimeModule {

  @Provides
  @WallTime
  public static TimeClock provideWallClock() {
    return new WallClock();
  }

  @Provides
  @Monotonic
  public static TimeClock provideMonotonicClock() {
    return new MonotonicClock();
  }
}
