/*
 * Dagger factory for the Monotonic-qualified TimeClock. create() hands out one shared factory
 * instance, and each get() calls TimeModule.provideMonotonicClock, so every call yields a new
 * MonotonicClock.
 */
package time;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("com.google.android.datatransport.runtime.time.Monotonic")
@DaggerGenerated
public final class MonotonicFactory implements Factory<TimeClock> {

  @Override
  public TimeClock get() {
    return monotonicClock();
  }

  public static MonotonicFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TimeClock monotonicClock() {
    return TimeModule.provideMonotonicClock();
  }

  /**
   * The nested holder builds the singleton only when create() first loads it.
   */
  public static final class InstanceHolder {
    public static final MonotonicFactory INSTANCE = new MonotonicFactory();
  }
}
