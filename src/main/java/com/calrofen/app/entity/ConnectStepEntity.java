/*
 * Immutable holder of three int values describing one connection step (an icon, a message and a
 * step number), fixed by the constructor and read back through getters; it has no setters.
 */
package com.calrofen.app.entity;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class ConnectStepEntity {
   public static final int $stable = 0;
   private final int icon;
   private final int message;
   private final int step;

   /**
    * The values are stored exactly as given, with no range check, so callers decide what each int
    * means and how steps are ordered.
    */
   public ConnectStepEntity(int icon, int message, int step) {
      this.icon = icon;
      this.message = message;
      this.step = step;
   }

   public final int getIcon() {
      return this.icon;
   }

   public final int getMessage() {
      return this.message;
   }

   public final int getStep() {
      return this.step;
   }
}
