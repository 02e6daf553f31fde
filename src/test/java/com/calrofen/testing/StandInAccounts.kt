package com.calrofen.testing

import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.retrofit.RetrofitManager
import standin.server.StandInServer

/** The app's signed common parameters plus the given fields. */
fun params(vararg fields: Pair<String, String>) = ApiManagerCommon.getCommonParams().apply { putAll(fields) }

/** Registers an account on the stand-in server through the app's own API (code, then account). */
fun registerOnStandIn(server: StandInServer, email: String): UserEntity? {
    runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.sendEmailCode(params("email" to email, "from" to "1")) } }
    return runOffMain {
        RetrofitManager.requestKotlin {
            ApiServiceHolder.service.createEmailAccount(params("email" to email, "password" to "secret123",
                "re_password" to "secret123", "verify_code" to server.lastEmailCode(email)))
        }
    }
}
