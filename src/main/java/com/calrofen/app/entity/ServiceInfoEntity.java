/*
 * Mutable record of six nullable strings for a service item: image, intro, modification time,
 * source, title and url. Each field starts as null and is changed only through its own setter. No
 * value is checked, trimmed or parsed, so callers get back exactly what was stored, including null
 * or empty text.
 */
package com.calrofen.app.entity;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class ServiceInfoEntity {
   public static final int $stable = 8;
   @Nullable
   private String img;
   @Nullable
   private String intro;
   /**
    * The time is kept as plain text, and nothing here parses or orders it, so any sorting by time
    * must happen elsewhere.
    */
   @Nullable
   private String mtime;
   @Nullable
   private String source;
   @Nullable
   private String title;
   /**
    * The url is neither validated nor normalised, so a malformed or relative value is stored and
    * returned as is.
    */
   @Nullable
   private String url;

   @Nullable
   public final String getImg() {
      return this.img;
   }

   @Nullable
   public final String getIntro() {
      return this.intro;
   }

   @Nullable
   public final String getMtime() {
      return this.mtime;
   }

   @Nullable
   public final String getSource() {
      return this.source;
   }

   @Nullable
   public final String getTitle() {
      return this.title;
   }

   @Nullable
   public final String getUrl() {
      return this.url;
   }

   /**
    * The setters accept null, which puts a field back to its starting state.
    */
   public final void setImg(@Nullable String img) {
      this.img = img;
   }

   public final void setIntro(@Nullable String intro) {
      this.intro = intro;
   }

   public final void setMtime(@Nullable String mtime) {
      this.mtime = mtime;
   }

   public final void setSource(@Nullable String source) {
      this.source = source;
   }

   public final void setTitle(@Nullable String title) {
      this.title = title;
   }

   public final void setUrl(@Nullable String url) {
      this.url = url;
   }
}
