/*
 * Moves glucose readings from the local database to the server and prepares chart data from them.
 * saveBloodSugarList writes new readings on the database scheduler, caches the reading with the
 * highest package number as the newest one, and runs the three-point prediction. It then
 * broadcasts a UI refresh on the main thread and starts uploadPendingData. Uploading runs as a
 * loop: up to 200 unuploaded rows are read, posted as JSON and marked uploaded on a successful
 * response, and the next batch is queried until a query comes back empty. The shared uploading
 * flag makes new upload requests return early while a batch is in flight, and the other methods
 * map trend codes and build chart series, event dots, time windows and axis labels.
 */
package app.bloodsugar

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.ContextCompat
import com.calrofen.app.https.ApiServiceHolder
import app.bloodsugar.dao.BloodSugarDao
import com.calrofen.app.entity.HeartbeatEntity
import com.calrofen.app.room.DaoProvider
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.Entry
import com.calrofen.common.entity.LifeItemEntity
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.ApiCallback
import com.calrofen.retrofit.DatabaseSchedulerProvider
import com.calrofen.retrofit.RetrofitManager
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.functions.Consumer
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * 血糖数据仓库，处理保存/上传/预测
 */
class BloodSugarRepository private constructor() {

    companion object {
        /**
         * The constructor is private, so every caller goes through this single shared instance.
         */
        val instance = BloodSugarRepository()
        /**
         * Set when uploadPendingData starts a batch; it is cleared by the upload callback's
         * onComplete or by a query that finds no rows.
         */
        private val uploading = AtomicBoolean(false)
    }

    /** Every newest reading the cache takes is checked against the alerts as it arrives. */
    init {
        CommonCacheManager.setOnCheckBloodSugarWarn { AppCommonUtil.checkAndWarn(CommonCacheManager.getBloodSugarNew()) }
    }


    /**
     * 预测下一个血糖值
     *
     * @param bloodSugars 历史血糖值列表
     * @return 预测的血糖值，如果数据不足3个则返回null
     */
    fun predictGlucose(bloodSugars: List<Double>?): Double? {
        if (bloodSugars == null || bloodSugars.size < 3) return null
        // 获取最近的3个值
        var a: Double? = null
        var b: Double? = null
        var c: Double? = null
        //从最新的值开始遍历
        for (i in bloodSugars.size - 1 downTo 0) {
            if (a == null || b == null || c == null) {
                val bloodSugar = bloodSugars[i].toDouble()
                when {
                    a == null -> {
                        a = bloodSugar
                    }

                    b == null -> {
                        b = bloodSugar
                    }

                    c == null -> {
                        c = bloodSugar
                    }
                }
            }
        }
        if (a == null || b == null || c == null)return null
        // Weighted step from the last three readings, clamped to 2.2–25.0 and rounded to one
        // decimal: with a=8, b=7, c=6 the sum is 15.736+0.594−4.599−2.268 = 9.463, which becomes
        // 94.63, rounds to 95 and returns 9.5.
        return ((a * 1.967 + 0.594 - b * 0.657 - c * 0.378).coerceIn(2.2, 25.0) * 10).roundToInt() / 10.0
    }


    /**
     * Runs after the server accepts a batch. It sets uploadStatus 1 on every row and writes the
     * rows back through insertAll on the database scheduler, then emits whether the batch was
     * non-empty so UploadResultConsumer can choose between fetching the next batch and ending the
     * loop.
     */
    @SuppressLint("CheckResult")
    fun storeUploadedData(list: MutableList<BloodSugarEntity>) {
        Observable
            .create { emitter: ObservableEmitter<Boolean> ->
                for (bloodSugarEntity in list) {
                    bloodSugarEntity.uploadStatus = 1
                }
                // Without an Application no DAO is obtained, so the status change stays only on
                // the in-memory objects, yet the result below is still emitted.
                CommonUtil.getApplication()?.let { app ->
                    DaoProvider.getBloodSugarDao(app).insertAll(list)
                }
                emitter.onNext(!list.isEmpty())
                emitter.onComplete()
            }
            .subscribeOn(DatabaseSchedulerProvider.get())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UploadResultConsumer.instance)
    }

    /**
     * 上传血糖数据保存结果处理
     */
    private class UploadResultConsumer : Consumer<Boolean> {
        /**
         * True asks for the next batch through uploadPendingData; false ends the loop with a UI
         * refresh broadcast.
         */
        override fun accept(isUpload: Boolean) {
            if (isUpload) {
                BloodSugarRepository.instance.uploadPendingData()
            } else {
                AppLogUtil.logMessage("血糖数据上传完毕，发送通知更新UI变化")
                CommonUtil.sendBroadcast(CommonConstant.actiton.updateBloodSugarData)
            }
        }

        companion object {
            /**
             * Stateless, so one shared instance serves every subscription; the other consumers
             * here follow the same pattern.
             */
            val instance: UploadResultConsumer = UploadResultConsumer()
        }
    }

    /**
     * Runs only when the CGM prediction alert switch is on and a DAO is given. It reads the three
     * newest rows for the cached device and user, predicts the next value and passes a reading
     * built from it to checkAndWarn with true as the second argument; the predicted reading is not
     * written to the database.
     */
    fun predictAndStore(dao: BloodSugarDao?) {
        if (CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeCGMPredict) && dao != null) {
            val userInfoEntity = CommonCacheManager.getUserInfoValue()
            val deviceInfo = CommonCacheManager.getDeviceInfo()
            val deviceId = deviceInfo.id

            // 获取最新的3条数据
            val list =
                dao.getDataFromPeriodIdNormalDesc(
                    deviceId,
                    userInfoEntity.id,
                    3
                )
            //按照包序号从小到大排序
            list?.let {
                // Ascending package number puts the newest reading last, which is where
                // predictGlucose starts reading.
                val bloodSugarEntities =
                    it.sortedWith { left: BloodSugarEntity, right: BloodSugarEntity -> left.packageNumber - right.packageNumber }
                // With fewer than three rows nothing is predicted or checked.
                if (!bloodSugarEntities.isNullOrEmpty() && bloodSugarEntities.size == 3) {
                    val bloodSugars: MutableList<Double> = ArrayList<Double>()
                    for (bloodSugarEntity1 in bloodSugarEntities) {
                        bloodSugars.add(bloodSugarEntity1.bloodSugar.toDouble())
                    }
                    val predictedValue: Double? = instance.predictGlucose(bloodSugars)

                    predictedValue?.let { //预测的血糖值不为null
                        // 如血糖预警的开关为开启状态，则获得预测血糖数据的预警
                        AppLogUtil.printMessage("预测的血糖数据是：$predictedValue")
                        val bloodSugarEntity = BloodSugarEntity()
                        // The cached newest reading must exist here; saveBloodSugarList sets it
                        // just before calling this method. The predicted reading copies its time,
                        // device, package number and type, so the alert refers to that reading.
                        val bloodSugarNew: BloodSugarEntity =
                            CommonCacheManager.getBloodSugarNew()!!
                        bloodSugarEntity.bloodSugar = predictedValue.toFloat()
                        bloodSugarEntity.timeCreate = bloodSugarNew.timeCreate
                        bloodSugarEntity.deviceId = bloodSugarNew.deviceId
                        bloodSugarEntity.packageNumber = bloodSugarNew.packageNumber
                        bloodSugarEntity.type = bloodSugarNew.type
                        AppCommonUtil.checkAndWarn(bloodSugarEntity, true)
                    }
                }
            }
        }
    }

    /**
     * 保存血糖数据列表并更新最新血糖
     */
    @SuppressLint("CheckResult")
    fun saveBloodSugarList(dataBloodSugar: MutableList<BloodSugarEntity>) {
        AppLogUtil.logMessage("要保存的数据个数：" + dataBloodSugar.size)
        // Insert, cache update and prediction all run on the database scheduler; only
        // SaveCompleteConsumer runs on the main thread.
        Observable
            .create { emitter: ObservableEmitter<Unit> ->
                CommonUtil.getApplication()?.let { app ->
                    val dao = DaoProvider.getBloodSugarDao(app)
                    dao.insertAll(dataBloodSugar)
                    // Descending package number makes index 0 the reading with the highest package
                    // number in this batch. It becomes the cached newest reading whatever was
                    // cached before.
                    val bloodSugarEntities =
                        dataBloodSugar.sortedWith { left: BloodSugarEntity, right: BloodSugarEntity ->
                            right.packageNumber - left.packageNumber
                        }
                    if (!bloodSugarEntities.isNullOrEmpty()) {
                        CommonCacheManager.setBloodSugarNew(bloodSugarEntities[0])
                        predictAndStore(dao)
                    }
                }
                // Emits even when no Application is available, so SaveCompleteConsumer still runs.
                emitter.onNext(Unit)
                emitter.onComplete()
            }
            .subscribeOn(DatabaseSchedulerProvider.get())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveCompleteConsumer.instance)
    }

    /**
     * 血糖数据保存完成后的处理
     */
    private class SaveCompleteConsumer : Consumer<Unit> {
        /**
         * After every save the UI is told to refresh and the upload loop is started;
         * uploadPendingData returns early if a batch is already in flight.
         */
        override fun accept(it: Unit) {
            AppLogUtil.logMessage("数据保存完毕")

            // Needs a cached newest reading to be present; a package number of 0 or less is not
            // logged.
            if (CommonCacheManager.getBloodSugarNew()!!.packageNumber > 0) {
                AppLogUtil.printMessage(
                    "最新的数据:" + CommonCacheManager.getBloodSugarNew()
                        .printMessage()
                )
            }
            CommonUtil.sendBroadcast(CommonConstant.actiton.updateBloodSugarData)
            BloodSugarRepository.instance.uploadPendingData()
        }

        companion object {
            val instance: SaveCompleteConsumer = SaveCompleteConsumer()
        }
    }

    /**
     * 上传保存的数据到服务器
     */
    fun uploadBloodSugarData(list: MutableList<BloodSugarEntity>) {
        // Only the logging depends on the list being non-empty; an empty list is still sent.
        if (!list.isEmpty()) {
            val firstPackageNumber: Int = list.get(0).packageNumber
            val lastPackageNumber: Int = list.last().packageNumber
            AppLogUtil.printMessage(
                ("准备上传数据，起止数据："
                        + firstPackageNumber
                        + "，截止数据："
                        + lastPackageNumber
                        + "，数据个数："
                        + list.size)
            )
        }
        val params = ApiManagerCommon.getCommonParams()
        // The whole batch goes as one JSON array in the data field, alongside the common request
        // parameters.
        params["data"] = Gson().toJson(list)
        // UploadCallback keeps the list so that the same rows can be marked uploaded once the
        // server accepts them.
        RetrofitManager.requestRxjava(ApiServiceHolder.service.uploadBloodSugar(params),
            UploadCallback(list)
        )
    }

    /**
     * 血糖数据上传回调
     */
    private class UploadCallback(private val list: MutableList<BloodSugarEntity>) :
        ApiCallback<HeartbeatEntity> {
        override fun onSuccess(heartbeatEntity: HeartbeatEntity?) {
            // A rejected batch (any body code but success) comes here without data. Only a
            // successful response marks the batch as uploaded; otherwise the rows keep their
            // status and are picked up by a later uploadPendingData.
            if (heartbeatEntity == null) {
                AppLogUtil.printMessage("血糖数据上传被拒绝")
                return
            }
            AppLogUtil.printMessage("血糖数据上传成功")
            // 需要进行警报判断
            HeartbeatAlarmManager.handleHeartbeat(heartbeatEntity)
            instance.storeUploadedData(list)
        }

        override fun onComplete() {
            // Clears the in-flight flag so later uploadPendingData calls are no longer refused.
            uploading.set(false)
        }

        override fun onError(code: Int, message: String) {
            AppLogUtil.printMessage("血糖数据上传失败：$message")
        }
    }


    /**
     * 上传未上传的数据
     */
    @SuppressLint("CheckResult")
    fun uploadPendingData() {
        // A request made while a batch is in flight is dropped, not queued.
        if (uploading.get()) {
            AppLogUtil.printMessage("正在上传数据，无法重复上传")
            return
        }
        uploading.set(true)
        // Batches hold at most 200 rows; the query runs on the database scheduler and its result
        // is handled on the main thread.
        Observable
            .create<MutableList<BloodSugarEntity>> { queryUnuploaded(200, it) }
            .subscribeOn(DatabaseSchedulerProvider.get())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UnuploadedConsumer.instance)
    }

    /**
     * 处理查询到的未上传数据
     */
    private class UnuploadedConsumer : Consumer<MutableList<BloodSugarEntity>> {
        override fun accept(data: MutableList<BloodSugarEntity>) {
            // An empty result ends the loop, and the flag is cleared here because no upload
            // callback will run for it.
            if (!data.isEmpty()) {
                BloodSugarRepository.instance.uploadBloodSugarData(data)
            } else {
                uploading.set(false)
                AppLogUtil.logMessage("未发现有血糖数据需要上传，发送通知更新UI变化")
                CommonUtil.sendBroadcast(CommonConstant.actiton.updateBloodSugarData)
            }
        }

        companion object {
            val instance: UnuploadedConsumer = UnuploadedConsumer()
        }
    }

    /**
     * 获取指定数量的未上传数据
     */
    private fun queryUnuploaded(size: Int, emitter: ObservableEmitter<MutableList<BloodSugarEntity>>) {
        // Without an Application only completion is signalled, so UnuploadedConsumer is not
        // called.
        val app = CommonUtil.getApplication()
        if (app != null) {
            val dao = DaoProvider.getBloodSugarDao(app)
            val userInfo = CommonCacheManager.getUserInfoValue()
            // Rows are limited to the current user and to at most size entries, as selected by the
            // DAO query.
            val list = dao.getDataUnUpload(userInfo.id, size)
            emitter.onNext(list)
        }
        emitter.onComplete()
    }

    /**
     * Trend codes 1, 5, 10, 15 and 20 map to the flat, slow rise, slow fall, rapid rise and rapid
     * fall icons; any other code falls back to the flat icon.
     */
    fun getTrendIcon(trend: Int): Int {
        when (trend) {
            1 -> return R.mipmap.icon_arrow_normal
            5 -> return R.mipmap.icon_arrow_slow_up
            10 -> return R.mipmap.icon_arrow_slow_down
            15 -> return R.mipmap.icon_arrow_rapid_up
            20 -> return R.mipmap.icon_arrow_rapid_down
        }
        return R.mipmap.icon_arrow_normal
    }

    /**
     * Uses the same trend codes as getTrendIcon; an unknown code yields an empty string.
     */
    fun getTrendArrow(trend: Int): String {
        val rawArrow = when (trend) {
            1 -> "→"
            5 -> "↗"
            10 -> "↘"
            15 -> "↑"
            20 -> "↓"
            else -> ""
        }
        // In right-to-left locales, arrows with a horizontal part are mirrored, so code 5 gives ↖
        // instead of ↗. Straight up and down stay as they are, and the appended U+FE0E asks for
        // text rather than emoji rendering of the diagonal arrows.
        return if (CommonUtil.isAppLocaleRTL()) {
            when (rawArrow) {
                "→" -> "←"
                "↗" -> "↖\uFE0E"
                "↘" -> "↙\uFE0E"
                else -> rawArrow
            }
        } else {
            rawArrow
        }
    }

    fun buildLineChartData(data: MutableList<BloodSugarEntity>?, context: Context): ArrayList<LineChartEntity> {
        // Same series, without the end dot.
        return buildLineChartDataWithEndCircle(data, context, false)
    }

    /**
     * 构建带端点圆点控制的图表数据
     * @param data 血糖数据列表
     * @param context Context
     * @param showEndCircle 是否显示曲线最右侧端点圆点
     * @return 图表系列数据列表
     */
    fun buildLineChartDataWithEndCircle(
        data: MutableList<BloodSugarEntity>?,
        context: Context,
        showEndCircle: Boolean
    ): ArrayList<LineChartEntity> {
        // A null list gives an empty result; otherwise exactly one series is returned.
        val lifeReferEntities = ArrayList<LineChartEntity>()
        if (data != null) {
            // Sorts the caller's list in place by creation time, oldest first, so points run left
            // to right.
            Collections.sort<BloodSugarEntity>(data) { left: BloodSugarEntity, right: BloodSugarEntity -> (left.timeCreate - right.timeCreate).toInt() }
            val chartLine = ArrayList<Entry>()
            for (cgmMessageEntity in data) {
                // Creation times are in seconds and chart x values in milliseconds, so
                // 1,700,000,000 becomes 1,700,000,000,000.
                val timestamp = cgmMessageEntity.timeCreate * 1000
                chartLine.add(
                    Entry(
                        timestamp,
                        cgmMessageEntity.bloodSugarValue
                    )
                )
            }
            val lifeReferEntity = LineChartEntity()
            lifeReferEntity.title = ""
            lifeReferEntity.isGradient = true
            lifeReferEntity.isLifeRefer = true
            lifeReferEntity.isEndCircle = showEndCircle
            // 使用今日曲线颜色
            lifeReferEntity.color = ContextCompat.getColor(context, R.color.lineChartToday)
            lifeReferEntity.data = chartLine
            lifeReferEntities.add(lifeReferEntity)
        }
        return lifeReferEntities
    }

    fun getDefaultEndTime(): Long {
        // The chart window ends one hour after the present, in milliseconds.
        return System.currentTimeMillis() + 60 * 60 * 1000
    }

    fun getTimeRangeStart(currentSelect: Int): Long {
        val endTime = getDefaultEndTime()
        // Selections 0 to 3 give windows of 4, 8, 12 and 24 hours that end at getDefaultEndTime,
        // so 0 covers the last 3 hours plus the coming hour. Any other value returns 0.
        return when (currentSelect) {
            0 -> endTime - 4 * 60 * 60 * 1000
            1 -> endTime - 8 * 60 * 60 * 1000
            2 -> endTime - 12 * 60 * 60 * 1000
            3 -> endTime - 24 * 60 * 60 * 1000
            else -> 0
        }
    }

    /**
     * 构建生理事件圆点数据（饭前/饭后/餐次/用药/运动）
     * @param data 血糖数据（未使用）
     * @param beforeMealList 饭前数据
     * @param afterMealList 饭后数据
     * @param mealList 餐次数据
     * @param drugList 用药数据
     * @param exerciseList 运动数据
     * @return 生理事件圆点实体列表
     */
    fun buildLifeItemEntries(
        data: MutableList<BloodSugarEntity>?,
        beforeMealList: MutableList<LifeItemEntity>?,
        afterMealList: MutableList<LifeItemEntity>?,
        mealList: MutableList<LifeItemEntity>?,
        drugList: MutableList<LifeItemEntity>?,
        exerciseList: MutableList<LifeItemEntity>?
    ): ArrayList<Entry> {
        // The data parameter is not read. Each entry carries its time in milliseconds, a y value
        // converted by getBloodSugarValue, a code from 1 to 5 naming its source list, and the
        // source entity.
        val lifeItems = ArrayList<Entry>()
        beforeMealList?.forEach { entity ->
            lifeItems.add(Entry(entity.time * 1000, CommonUtil.getBloodSugarValue(entity.bloodSugar), 1, entity))
        }
        afterMealList?.forEach { entity ->
            lifeItems.add(Entry(entity.time * 1000, CommonUtil.getBloodSugarValue(entity.bloodSugar), 2, entity))
        }
        mealList?.forEach { entity ->
            lifeItems.add(Entry(entity.time * 1000, CommonUtil.getBloodSugarValue(entity.bloodSugar), 3, entity))
        }
        drugList?.forEach { entity ->
            lifeItems.add(Entry(entity.time * 1000, CommonUtil.getBloodSugarValue(entity.bloodSugar), 4, entity))
        }
        exerciseList?.forEach { entity ->
            lifeItems.add(Entry(entity.time * 1000, CommonUtil.getBloodSugarValue(entity.fingertipValue), 5, entity))
        }
        // Entries are grouped by source list, not sorted by time.
        return lifeItems
    }

    fun buildTimeLabels(startTime: Long, endTime: Long): ArrayList<String> {
        val labels = ArrayList<String>()
        // A range that covers exactly one whole day gets fixed labels every six hours, ending at
        // 23:59.
        if (startTime == TimeUtil.getTimeStartFromDay(startTime) && endTime == TimeUtil.getTimeEndFromDay(endTime)) {
            labels.add("00:00")
            labels.add("06:00")
            labels.add("12:00")
            labels.add("18:00")
            labels.add("23:59")
        } else if (startTime < endTime) {
            // Otherwise the span is split into quarters: 08:00 to 12:00 gives a one-hour step and
            // the labels 08:00, 09:00, 10:00, 11:00 and 12:00. When the span is not divisible by
            // four, the last label can fall short of endTime.
            val step = (endTime - startTime) / 4
            for (date in startTime..endTime step step) {
                labels.add(TimeUtil.formatHM(date))
            }
        }
        // Outside the whole-day case, equal or reversed times give an empty list.
        return labels
    }
}
