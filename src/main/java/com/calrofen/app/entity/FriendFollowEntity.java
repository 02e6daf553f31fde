/*
 * Mutable record of nullable strings for a follow link between users, carrying ids, names, notes,
 * a status and timestamps. Each field starts as null and changes only through its setter. isAgree
 * is the only method that reads a value rather than just storing or returning it, and it checks
 * only the status.
 */
package com.calrofen.app.entity;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class FriendFollowEntity {
   public static final int $stable = 8;
   /**
    * Both timestamps are kept as raw strings, and nothing in this class parses, formats or
    * compares them.
    */
   @Nullable
   private String create_time;
   @Nullable
   private String email;
   @Nullable
   private String first_name;
   @Nullable
   private String follow_id;
   @Nullable
   private String follow_note;
   @Nullable
   private String id;
   /**
    * This field is read through is_important() and written through set_important(), not through
    * the get/set pairs the other fields use.
    */
   @Nullable
   private String is_important;
   @Nullable
   private String last_name;
   @Nullable
   private String nickname;
   /**
    * isAgree reads this value, so whatever is stored here decides that method's result.
    */
   @Nullable
   private String status;
   @Nullable
   private String update_time;
   @Nullable
   private String user_id;
   @Nullable
   private String user_note;

   @Nullable
   public final String getCreate_time() {
      return this.create_time;
   }

   @Nullable
   public final String getEmail() {
      return this.email;
   }

   @Nullable
   public final String getFirst_name() {
      return this.first_name;
   }

   @Nullable
   public final String getFollow_id() {
      return this.follow_id;
   }

   @Nullable
   public final String getFollow_note() {
      return this.follow_note;
   }

   @Nullable
   public final String getId() {
      return this.id;
   }

   @Nullable
   public final String getLast_name() {
      return this.last_name;
   }

   @Nullable
   public final String getNickname() {
      return this.nickname;
   }

   @Nullable
   public final String getStatus() {
      return this.status;
   }

   @Nullable
   public final String getUpdate_time() {
      return this.update_time;
   }

   @Nullable
   public final String getUser_id() {
      return this.user_id;
   }

   @Nullable
   public final String getUser_note() {
      return this.user_note;
   }

   // A status of "5" marks an accepted follow
   public final boolean isAgree() {
      // The field is read once into a local, so the check uses a single snapshot of the status.
      String currentStatus = this.status;
      boolean agreed;
      // equals is called on the literal, so a null status gives false instead of throwing. Any
      // other text also gives false, for example "4", " 5" or "05".
      if ("5".equals(currentStatus)) {
         agreed = true;
      } else {
         agreed = false;
      }

      return agreed;
   }

   /**
    * The stored string is returned unchanged; it is not turned into a true/false value.
    */
   @Nullable
   public final String is_important() {
      return this.is_important;
   }

   public final void setCreate_time(@Nullable String create_time) {
      this.create_time = create_time;
   }

   public final void setEmail(@Nullable String email) {
      this.email = email;
   }

   public final void setFirst_name(@Nullable String first_name) {
      this.first_name = first_name;
   }

   public final void setFollow_id(@Nullable String follow_id) {
      this.follow_id = follow_id;
   }

   public final void setFollow_note(@Nullable String follow_note) {
      this.follow_note = follow_note;
   }

   public final void setId(@Nullable String id) {
      this.id = id;
   }

   public final void setLast_name(@Nullable String last_name) {
      this.last_name = last_name;
   }

   public final void setNickname(@Nullable String nickname) {
      this.nickname = nickname;
   }

   /**
    * Changing the status here changes what isAgree returns on its next call.
    */
   public final void setStatus(@Nullable String status) {
      this.status = status;
   }

   public final void setUpdate_time(@Nullable String update_time) {
      this.update_time = update_time;
   }

   public final void setUser_id(@Nullable String user_id) {
      this.user_id = user_id;
   }

   public final void setUser_note(@Nullable String user_note) {
      this.user_note = user_note;
   }

   /**
    * Stores the flag behind is_important(). The setter name drops the "is" prefix, so callers must
    * look for set_important rather than a setIs_ form.
    */
   public final void set_important(@Nullable String is_important) {
      this.is_important = is_important;
   }
}
