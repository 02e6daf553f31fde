/*
 * Holds one day's records in five nullable lists, each filled from the JSON key named in its
 * SerializedName annotation. getLifeData joins the lists into one new list, stamps each record
 * with a number for its source list and returns the records ordered by getTime. The setters swap
 * whole lists, and the next getLifeData call reflects the change. The class is Serializable, so
 * its list fields are written along with it.
 */
package com.calrofen.app.entity;

import androidx.compose.runtime.internal.StabilityInferred;

import com.calrofen.common.entity.LifeItemEntity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class LifeHistoryDayEntity implements Serializable {
   public static final int $stable = 8;
   /**
    * The SerializedName strings are the JSON keys, so a field can be renamed freely, but changing
    * one of these strings stops that list from being filled.
    */
   @SerializedName("pure_finger_blood_record_list")
   @Nullable
   private List<LifeItemEntity> fingertipData;
   @SerializedName("food_record_list")
   @Nullable
   private List<LifeItemEntity> foodData;
   @SerializedName("insulin_record_list")
   @Nullable
   private List<LifeItemEntity> insulinData;
   @SerializedName("medicine_record_list")
   @Nullable
   private List<LifeItemEntity> medicineData;
   @SerializedName("sports_record_list")
   @Nullable
   private List<LifeItemEntity> sportData;

   /**
    * Subtracts the second record's time from the first and casts the result to int. For times 1000
    * and 400 the result is 600, which is positive, so the record at 400 sorts before the one at
    * 1000.
    */
   private static final int getLifeData$lambda$5(LifeItemEntity first, LifeItemEntity second) {
      return (int)(first.getTime() - second.getTime());
   }

   @Nullable
   public final List<LifeItemEntity> getFingertipData() {
      return this.fingertipData;
   }

   @Nullable
   public final List<LifeItemEntity> getFoodData() {
      return this.foodData;
   }

   @Nullable
   public final List<LifeItemEntity> getInsulinData() {
      return this.insulinData;
   }

   // Merges all records, tagging each with its life type (1 food, 4 sport, 2 medicine, 3 insulin, 5 fingertip), sorted by time
   @NotNull
   public final List<LifeItemEntity> getLifeData() {
      // Each call builds a fresh list, but it holds the same record objects as the field lists,
      // not copies. setLifeType is therefore applied to objects those lists still hold.
      List<LifeItemEntity> list = new ArrayList<>();
      List<LifeItemEntity> records = this.foodData;
      Iterator<LifeItemEntity> iterator;
      // A null list is skipped, so if all five lists are null or empty the method returns an empty
      // list rather than null.
      if (records != null) {
         iterator = records.iterator();

         while(iterator.hasNext()) {
            LifeItemEntity item = iterator.next();
            // Records are appended in a fixed order: food, sport, medicine, insulin, then
            // fingertip. The lifeType numbers do not follow that order.
            item.setLifeType(1);
            list.add(item);
         }
      }

      records = this.sportData;
      if (records != null) {
         iterator = records.iterator();

         while(iterator.hasNext()) {
            LifeItemEntity item = iterator.next();
            item.setLifeType(4);
            list.add(item);
         }
      }

      records = this.medicineData;
      if (records != null) {
         iterator = records.iterator();

         while(iterator.hasNext()) {
            LifeItemEntity item = iterator.next();
            item.setLifeType(2);
            list.add(item);
         }
      }

      records = this.insulinData;
      if (records != null) {
         iterator = records.iterator();

         while(iterator.hasNext()) {
            LifeItemEntity item = iterator.next();
            item.setLifeType(3);
            list.add(item);
         }
      }

      records = this.fingertipData;
      if (records != null) {
         iterator = records.iterator();

         while(iterator.hasNext()) {
            LifeItemEntity item = iterator.next();
            item.setLifeType(5);
            list.add(item);
         }
      }

      Function2<LifeItemEntity, LifeItemEntity, Integer> compareByTime = LifeHistoryDayEntity::getLifeData$lambda$5;
      // sortedWith returns a new list with a stable sort, so records with equal times keep the
      // append order. For example, a food record and an insulin record with the same time stay
      // food first.
      return CollectionsKt.sortedWith(list, (first, second) -> ((Number)compareByTime.invoke(first, second)).intValue());
   }

   @Nullable
   public final List<LifeItemEntity> getMedicineData() {
      return this.medicineData;
   }

   @Nullable
   public final List<LifeItemEntity> getSportData() {
      return this.sportData;
   }

   /**
    * The list is stored as given, so later changes to the caller's list show up in the next
    * getLifeData call.
    */
   public final void setFingertipData(@Nullable List<LifeItemEntity> fingertipData) {
      this.fingertipData = fingertipData;
   }

   public final void setFoodData(@Nullable List<LifeItemEntity> foodData) {
      this.foodData = foodData;
   }

   public final void setInsulinData(@Nullable List<LifeItemEntity> insulinData) {
      this.insulinData = insulinData;
   }

   public final void setMedicineData(@Nullable List<LifeItemEntity> medicineData) {
      this.medicineData = medicineData;
   }

   public final void setSportData(@Nullable List<LifeItemEntity> sportData) {
      this.sportData = sportData;
   }
}
