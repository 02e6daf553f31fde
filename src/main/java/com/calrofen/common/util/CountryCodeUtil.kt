package com.calrofen.common.util

import android.content.Context
import android.telephony.TelephonyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/** Finds the user's country: the mobile network's, else the SIM's, else the locale's. */
object CountryCodeUtil {

    /** Looks the code up off the main thread and hands it, upper-case or null, to [callback] on main. */
    fun getUserCountryCode(scope: CoroutineScope, callback: (String?) -> Unit) {
        scope.launch {
            val code = withContext(Dispatchers.IO) { findCountryCode() }
            callback(code)
        }
    }

    private fun findCountryCode(): String? {
        val telephony = CommonUtil.getApplication()?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return listOf(telephony?.networkCountryIso, telephony?.simCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() }
            ?.uppercase()
    }
}
