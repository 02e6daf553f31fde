/*
 * Checks the map that getCommonParams builds for every request, with the application and cache set
 * up and a user with a token cached. The sign must be the MD5 of the salt, timestamp, token and
 * device UUID joined in that order. The timestamp has at most 10 digits, the UUID stays the same
 * across calls and in the cache, and is_follow appears only when the follow flag is set.
 */
package com.calrofen.common.https

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The signed parameters sent with every request. */
@RunWith(RobolectricTestRunner::class)
class ApiManagerCommonTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The application and cache SDK are wired up before any cache write.
        CommonUtil.setApplication(app)
        CommonCacheManager.initSDK(app)
        CommonCacheManager.setUserInfo(UserEntity().apply { token = "tok-1" })
    }

    @Test
    fun signCoversTimeTokenAndDeviceUuid() {
        val params = ApiManagerCommon.getCommonParams()
        val uuid = params.getValue("uuid")
        assertEquals("tok-1", params["token"])
        assertEquals(CommonUtil.getMD5("SIGN_SALT_PLACEHOLDER${params["timestamp"]}tok-1$uuid"), params["sign"])
        // At most 10 digits means the timestamp is sent in seconds; an epoch value in milliseconds
        // has 13 digits.
        assertTrue(params.getValue("timestamp").length <= 10)
        assertEquals("android", params["platform"])
        // the device UUID is made once and kept
        assertEquals(uuid, ApiManagerCommon.getCommonParams()["uuid"])
        // A second call and the cached value must both give back the first UUID.
        assertEquals(uuid, CommonCacheManager.getAppUUIDSingle())
    }

    @Test
    fun followFlagIsSentOnlyWhenSet() {
        CommonCacheManager.setUserFollowTag(false)
        // When the flag is false the key is left out entirely, rather than sent as "0".
        assertFalse(ApiManagerCommon.getCommonParams().containsKey("is_follow"))
        CommonCacheManager.setUserFollowTag(true)
        assertEquals("1", ApiManagerCommon.getCommonParams()["is_follow"])
    }
}
