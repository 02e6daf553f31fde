/*
 * Fills the shared country-picker screen with a country list fetched from the server.
 */
package com.calrofen.app.ui.activity

import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.activity.SelectCountryCommonActivity
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch

class SelectCountryActivity : SelectCountryCommonActivity() {
  override fun getCountryList() {
    lifecycleScope.launch {
      startLoading()
      val result = RetrofitManager.requestKotlin {
        ApiServiceHolder.service.getCountryList(ApiManagerCommon.getCommonParams())
      }
      // A non-null list is copied into dataNormal and shown. filterCountryList("") runs either
      // way, so after a failure the previous data is filtered with an empty query.
      if (result != null) {
        dataNormal = result.toMutableList()
        adapter.setDataList(result)
      }
      filterCountryList("")
      stopLoading()
    }
  }
}
