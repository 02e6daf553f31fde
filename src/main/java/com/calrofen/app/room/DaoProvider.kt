/*
 * Shortcut returning the blood-sugar DAO from the shared AppDatabase instance.
 */
package com.calrofen.app.room

import android.content.Context
import app.bloodsugar.dao.BloodSugarDao

object DaoProvider {

    fun getBloodSugarDao(context: Context): BloodSugarDao {
        return AppDatabase.getDatabase(context).getBloodSugarDao()
    }


}
