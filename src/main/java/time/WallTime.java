/*
 * Qualifier marking the TimeClock binding that reads wall-clock time.
 */
package time;

import javax.inject.Qualifier;

@Qualifier
public @interface WallTime {}
