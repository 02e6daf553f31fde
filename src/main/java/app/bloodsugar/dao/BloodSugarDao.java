/*
 * Room data-access interface for BloodSugarEntity rows. It can upsert, update or delete one row or
 * a list, and it reads rows ordered by timeCreate. Reads can filter by deviceId and userId, by an
 * open timeCreate window, by type=2, or by uploadStatus=0 for rows still waiting to upload. A
 * limit or offset picks the newest or oldest rows.
 */
package app.bloodsugar.dao;

import com.calrofen.common.entity.BloodSugarEntity;

import java.util.List;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.Update;
import androidx.room.Upsert;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
@Dao
public interface BloodSugarDao {

    /**
     * Upsert inserts the row, or updates it in place when its primary key already exists, so
     * repeated saves do not fail on conflict.
     */
    @Upsert
    void insert(@NotNull BloodSugarEntity data);

    @Upsert
    void insertAll(@NotNull List<BloodSugarEntity> data);

    /**
     * Update only changes rows whose primary key already matches; a row that is not stored yet is
     * not inserted.
     */
    @Update
    void update(@NotNull BloodSugarEntity data);

    @Update
    void updateAll(@NotNull List<BloodSugarEntity> data);

    @Delete
    void delete(@NotNull BloodSugarEntity data);

    @Query("select * from BloodSugarEntity order by timeCreate asc")
    @NotNull
    List<BloodSugarEntity> getDataAllAsc();

    @Query("select * from BloodSugarEntity order by timeCreate desc")
    @NotNull
    List<BloodSugarEntity> getDataAllDesc();

    // 获取该设备和用户type=2的血糖数据，按时间升序
    @Query("select * from BloodSugarEntity where deviceId=:deviceId and userId=:userId and type=2 order by timeCreate asc")
    @NotNull
    List<BloodSugarEntity> getDataFromPeriodIdNormal(int deviceId, int userId);

    // 获取该设备和用户type=2的最近dataSize条血糖数据
    @Query("select * from BloodSugarEntity where deviceId=:deviceId and userId=:userId and type=2 order by timeCreate desc limit :dataSize")
    @NotNull
    List<BloodSugarEntity> getDataFromPeriodIdNormalDesc(int deviceId, int userId, int dataSize);

    // 获取时间段内该用户type=2的血糖数据
    @Query("select * from BloodSugarEntity where userId=:userId and timeCreate>:timeStart and timeCreate<:timeEnd and type=2 order by timeCreate asc")
    @NotNull
    List<BloodSugarEntity> getDataNormalFromTime(int userId, long timeStart, long timeEnd);

    //获取全部血糖数据
    @Query("select * from BloodSugarEntity where deviceId=:deviceId and userId=:userId order by timeCreate desc")
    @NotNull
    List<BloodSugarEntity> getDataFromPeriodIdAllDesc(int deviceId, int userId);

    //获取未上传的多血糖数据
    @Query("select * from BloodSugarEntity where userId=:userId and uploadStatus=0 order by timeCreate asc limit :dataSize")
    @NotNull
    List<BloodSugarEntity> getDataUnUpload(int userId, int dataSize);

    // 获取最新血糖数据
    @Query("select * from BloodSugarEntity where deviceId=:deviceId and userId=:userId order by timeCreate desc limit 1")
    @Nullable
    BloodSugarEntity getDataNew(int deviceId, int userId);

    /**
     * Offset 1 skips the newest row, so this returns the one before it, or null when the device
     * and user have fewer than two rows.
     */
    @Query("select * from BloodSugarEntity where deviceId=:deviceId and userId=:userId order by timeCreate desc limit 1 offset 1")
    @Nullable
    BloodSugarEntity getSecondLastData(int deviceId, int userId);
}
