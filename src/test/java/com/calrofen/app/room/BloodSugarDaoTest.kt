/*
 * Builds an in-memory Room database on Robolectric's SQLite and checks that inserting rows with
 * the same key again overwrites them, which is how marking a batch as uploaded works.
 */
package com.calrofen.app.room

import androidx.room.Room
import com.calrofen.common.entity.BloodSugarEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The hand-written Room database and DAO on the platform's SQLite. */
@RunWith(RobolectricTestRunner::class)
class BloodSugarDaoTest {

    /**
     * The two readings differ only in packageNumber and timeCreate; both belong to device 7 and
     * user 3.
     */
    private fun reading(packageNumber: Int, time: Long) = BloodSugarEntity().apply {
        deviceId = 7; userId = 3; type = 2; this.packageNumber = packageNumber; timeCreate = time; bloodSugar = 5.5f
    }

    @Test
    fun insertingAStoredReadingAgainReplacesIt() {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.getBloodSugarDao()
        dao.insertAll(listOf(reading(1, 100), reading(2, 280)))
        val pending = dao.getDataUnUpload(3, 200)
        // Both readings come back in packageNumber order, which the list comparison checks.
        assertEquals(listOf(1, 2), pending.map { it.packageNumber })
        // marking a batch uploaded writes the same rows again
        pending.forEach { it.uploadStatus = 1 }
        // Writing the changed rows again replaces them rather than adding copies: nothing is
        // pending afterwards, and the period query still finds only two rows.
        dao.insertAll(pending)
        assertEquals(0, dao.getDataUnUpload(3, 200).size)
        // Package 2 is the reading with the later time (280), which getDataNew returns as the
        // newest.
        assertEquals(2, dao.getDataNew(7, 3)!!.packageNumber)
        assertEquals(2, dao.getDataFromPeriodIdNormalDesc(7, 3, 10).size)
        db.close()
    }
}
