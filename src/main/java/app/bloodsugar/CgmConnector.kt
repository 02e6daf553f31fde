/*
 * Runs the CGM setup in two asynchronous steps. It authenticates the BLE SDK first, and only when
 * AuthCallback reports success does it connect to a fixed device through ConnectCallback. Both
 * callbacks only write debug logs, so callers get no result or error back.
 */
package app.bloodsugar

import app.blebind.BleSdkHost
import app.blecallback.AuthListener
import app.blecallback.ConnectStateListener

import com.calrofen.blehealth.entity.CgmError
import com.calrofen.common.util.AppLogUtil

object CgmConnector {

    /**
     * 连接cgm设备
     */
    private fun connectDevice() {
        // Fixed device identifier passed to connect as the mac argument.
        val mac: String = "53200010"
        BleSdkHost.getInstance().connect(mac, false, ConnectCallback())
    }

    /**
     * 先鉴权，鉴权成功后连接设备
     */
    fun authenticate() {

        // The authentication flow has a single entry point here, which delegates to
        // authenticateSdk.
        authenticateSdk()
    }

     fun authenticateSdk() {
        BleSdkHost.getInstance().authenticate("YOUR_SDK_AUTH_KEY", "", AuthCallback())
    }

    //连接设备回调
    class ConnectCallback() : ConnectStateListener {
        override fun onDisconnected() {
            AppLogUtil.logMessageDebug("设备断连")
        }

        override fun onFailure(error: CgmError) {
            AppLogUtil.logMessageDebug("设备连接失败：" + error.message)

        }

        override fun onSuccess() {
            AppLogUtil.logMessageDebug("设备连接成功")

        }
    }

    //SDK鉴权回调
    class AuthCallback() : AuthListener {
        override fun onFailure(error: CgmError) {
            AppLogUtil.logMessageDebug("SDK鉴权失败：" + error.message)
        }

        /**
         * A failed authentication ends the flow here, because connectDevice is only ever called
         * from this point.
         */
        override fun onSuccess() {
            AppLogUtil.logMessageDebug( "SDK鉴权成功")
            //连接设备
            connectDevice()
        }
    }

}
