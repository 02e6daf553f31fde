/*
 * Dagger factory for the WallTime-qualified TimeClock. create() returns one shared factory
 * instance, and each get() goes through TimeModule.provideWallClock, so every call yields a new
 * WallClock.
 */
package time;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("com.google.android.datatransport.runtime.time.WallTime")
@DaggerGenerated
public final class WallTimeFactory implements Factory<TimeClock> {

  public WallTimeFactory() {}

  @Override
  public TimeClock get() {
    return wallClock();
  }

  public static WallTimeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TimeClock wallClock() {
    return TimeModule.provideWallClock();
  }

  /**
   * The nested holder builds the singleton only when create() first loads it.
   */
  public static final class InstanceHolder {
    public static final WallTimeFactory INSTANCE = new WallTimeFactory();
  }
}
