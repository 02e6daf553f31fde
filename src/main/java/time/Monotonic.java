package time;

import inject.Qualifier;

/** Qualifier for a monotonic clock. */
@Qualifier
public @interface Monotonic {}
