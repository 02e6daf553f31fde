package time;

import javax.inject.Qualifier;

/** Qualifier for a monotonic clock. */
@Qualifier
public @interface Monotonic {}
