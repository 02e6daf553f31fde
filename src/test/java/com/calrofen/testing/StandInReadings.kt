package com.calrofen.testing

import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.retrofit.RetrofitManager
import com.google.gson.Gson
import standin.server.StandInServer

/**
 * Registers the sensor on the stand-in and binds it to the signed-in account through the app's API,
 * started at [start] (epoch seconds; 0 = now).
 */
fun bindOnStandIn(server: StandInServer, sn: String, start: Long = 0): DeviceEntity {
    server.addEquipment(sn, mapOf("k1" to "1.2"))
    return runOffMain {
        RetrofitManager.requestKotlin { ApiServiceHolder.service.bindDevice(params("sn" to sn, "sensor_start_time" to "$start")) }
    }!!
}

/** Uploads readings (epoch seconds to mmol/L) of the device through the app's batch upload. */
fun uploadReadings(deviceId: Int, readings: List<Pair<Long, Float>>) {
    val data = readings.mapIndexed { n, (time, value) ->
        mapOf("device_id" to deviceId, "package_num" to n + 1, "create_time" to time, "blood_sugar" to value, "type" to 2)
    }
    ApiServiceHolder.service.uploadBloodSugar(params("data" to Gson().toJson(data))).blockingFirst()
}
