/*
 * Mutable holder for an alarm message: a nullable title, a float value, a long time and an int
 * target level. The numeric fields start at 0 and the title at null until their setters are
 * called. None of the values are checked or converted here.
 */
package com.calrofen.app.entity;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class MessageAlarmEntity {
   public static final int $stable = 8;
   private int target_level;
   private long time;
   @Nullable
   private String title;
   /**
    * Stored as a float, so whole numbers and decimals read back as float values, for example 7
    * reads back as 7.0.
    */
   private float value;

   public final int getTarget_level() {
      return this.target_level;
   }

   public final long getTime() {
      return this.time;
   }

   @Nullable
   public final String getTitle() {
      return this.title;
   }

   public final float getValue() {
      return this.value;
   }

   public final void setTarget_level(int target_level) {
      this.target_level = target_level;
   }

   public final void setTime(long time) {
      this.time = time;
   }

   public final void setTitle(@Nullable String title) {
      this.title = title;
   }

   public final void setValue(float value) {
      this.value = value;
   }
}
