package config

import android.os.Build

/** The phone's identity sent with requests: the device name a sensor is bound from. */
class CommonHeaderConfig private constructor() {

    /** Maker and model, e.g. "Google Pixel 7". */
    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    companion object {
        private val instance = CommonHeaderConfig()

        @JvmStatic
        fun getInstance(): CommonHeaderConfig = instance
    }
}
