/*
 * Room database holding one blood-sugar table, reached through a single lazily built, process-wide
 * instance stored in blood_sugar_database.
 */
package com.calrofen.app.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.calrofen.common.entity.BloodSugarEntity
import app.bloodsugar.dao.BloodSugarDao

@Database(
    entities = [
        BloodSugarEntity::class
       ],
    version = 2, exportSchema = false
)

abstract class AppDatabase : RoomDatabase() {
    abstract fun getBloodSugarDao(): BloodSugarDao


    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = Room.databaseBuilder(context, AppDatabase::class.java, "blood_sugar_database")
                            .build()
                    }
                }
            }
            return INSTANCE!!
        }
    }


}
