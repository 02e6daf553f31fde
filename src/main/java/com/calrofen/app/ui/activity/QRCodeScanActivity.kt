/*
 * Camera QR scanning screen that sends each decoded string either to device binding or, if it is a
 * valid email, to ShareFriendAddActivity. Text reaches handleScanResult from two paths: the camera
 * analyzer through onScanResultCallback, and a picked photo decoded in the image picker callback.
 * bindingDevice, read from the launching intent in initUI, picks the branch. A receiver registered
 * in addAction forwards bind broadcasts to DeviceBindUtil and can turn camera analysis back on.
 * onDestroy resets the bind state and unregisters that receiver.
 */
package com.calrofen.app.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.bloodsugar.DeviceBindUtil
import com.king.camera.scan.analyze.Analyzer
import com.king.camera.scan.AnalyzeResult
import com.calrofen.app.BaseApplication
import com.calrofen.app.R
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.ImagePickerUtils
import com.calrofen.common.util.LanguageUtil
import com.calrofen.common.util.SystemBarUtils
import com.calrofen.common.util.ToastUtil
import com.king.camera.scan.CameraScan
import com.king.zxing.BarcodeCameraScanActivity
import com.king.zxing.DecodeConfig
import com.king.zxing.DecodeFormatManager
import com.king.zxing.analyze.MultiFormatAnalyzer
import com.king.zxing.util.CodeUtils
import com.google.zxing.Result

class QRCodeScanActivity : BarcodeCameraScanActivity() {
    private lateinit var imgBack: ImageView
    private lateinit var lineInput: View
    private lateinit var lineTitleLayout: View
    private lateinit var lineNavigation: View
    /**
     * Set to this in initUI before addAction registers the receiver, because onReceive passes it
     * to DeviceBindUtil and an unset lateinit would throw there.
     */
    private lateinit var activity: Activity

    // 是否绑定设备状态
    private var bindingDevice = false

    // 设备绑定广播接收器
    private val actionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                // A reset-scan broadcast turns image analysis back on first, and the same intent is still
                // forwarded to DeviceBindUtil below.
                if (CommonConstant.actiton.deviceBindResetScan == intent.action) {
                    cameraScan.setAnalyzeImage(true)
                }
                // A missing action becomes an empty string, so DeviceBindUtil never receives a
                // null action.
                val aciton = intent.action ?: ""
                DeviceBindUtil.onBindActionReceived(aciton, intent, activity)
            }
        }
    }

    /**
     * Stays null until setupImagePicker runs in initUI; the safe call in selectPhoto makes an
     * earlier tap do nothing.
     */
    private var imagePicker: ImagePickerUtils? = null

    fun onBackClicked(v: View) { finish() }

    fun onPhotoLineClicked(v: View) { selectPhoto() }

    /**
     * The base context is wrapped with the stored language only when one has been set; otherwise
     * the system locale applies.
     */
    override fun attachBaseContext(newBase: Context) {
        if (CommonCacheManager.checkAppLanguageSet()) {
            val lang = CommonCacheManager.getAppLanguage(newBase)
            val ctx = LanguageUtil.updateBaseContextLocale(newBase, lang)
            super.attachBaseContext(ctx)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * Only the decoded text is used; format and position data from the ZXing Result are dropped.
     */
    override fun onScanResultCallback(result: AnalyzeResult<Result>) {
        val rawText = result.getResult().text
        handleScanResult(rawText)
    }

    override fun onDestroy() {
        super.onDestroy()
        DeviceBindUtil.resetBindState()
        BaseApplication.instance.unregisterReceiver(actionReceiver)
    }

    // 添加设备绑定广播监听器
    private fun addAction() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(CommonConstant.actiton.deviceBindSuccess)
        intentFilter.addAction(CommonConstant.actiton.deviceBindFail)
        intentFilter.addAction(CommonConstant.actiton.deviceBindResetScan)
        val exported = Context.RECEIVER_NOT_EXPORTED
        // API 33 and up take the flag directly; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BaseApplication.instance.registerReceiver(actionReceiver, intentFilter, exported)
        } else {
            BaseApplication.instance.registerReceiver(actionReceiver, intentFilter)
        }
    }

    fun clearAppState() {
        BaseApplication.instance.clearState()
    }

    // 处理扫描结果
    fun handleScanResult(result: String?) {
        // In binding mode, any non-null text goes to bindDevice without the email check.
        // Otherwise, text that is not a valid email shows a toast and sends a reset-scan
        // broadcast, which this activity's own receiver handles by calling setAnalyzeImage(true)
        // so scanning can go on.
        if (result == null) return
        if (bindingDevice) {
            DeviceBindUtil.bindDevice(result, this, lifecycleScope)
            return
        }
        if (!CommonUtil.isEmailValid(result)) {
            ToastUtil.showToast(com.calrofen.common.R.string.hint_message_QRcode_fail)
            BaseApplication.instance.sendBroadcast(Intent(CommonConstant.actiton.deviceBindResetScan))
            return
        }
        // A valid email opens the friend-add screen with it as the "email" extra, then closes the
        // scanner.
        CommonUtil.startActivity(this,Intent(this, ShareFriendAddActivity::class.java)
            .putExtra("email", result))
        finish()
    }

    private fun selectPhoto() {
        imagePicker?.selectPhoto()
    }

    override fun createAnalyzer(): Analyzer<Result> {
        // The camera decodes every format in ALL_HINTS, but only inside a centred area sized by
        // ratio 0.8 with zero offsets, not the full frame.
        val config = DecodeConfig()
        config.hints = DecodeFormatManager.ALL_HINTS
        config.isFullAreaScan = false
        config.areaRectRatio = 0.8f
        config.areaRectHorizontalOffset = 0
        config.areaRectVerticalOffset = 0
        return MultiFormatAnalyzer(config)
    }

    public override fun getLayoutId(): Int {
        return R.layout.activity_qrcode_scan
    }

    public override fun initCameraScan(cameraScan: CameraScan<Result>) {
        super.initCameraScan(cameraScan)

        // 设置布局方向
        val decorView = window.decorView
        // The layout direction is set from the app locale, so the scan UI mirrors for
        // right-to-left languages.
        if (CommonUtil.isAppLocaleRTL()) {
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
        } else {
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
        }

        cameraScan.setPlayBeep(true)
        AppLogUtil.printMessage("进入扫码界面")
    }

    private fun setupImagePicker() {
        imagePicker = ImagePickerUtils(this).apply {
            // Photo path: an empty path or an undecodable file ends with no message. A decoded
            // bitmap with no QR code shows the photo-fail toast. A found code goes through
            // handleScanResult with the same binding and email rules as camera scans. Only
            // QR_CODE_HINTS are used here, narrower than the camera's ALL_HINTS.
            setHasQRCode(true)
        }

        imagePicker?.setCallback(object : ImagePickerUtils.Callback {
            override fun onSuccess(compressedImagePath: String) {
                if (!TextUtils.isEmpty(compressedImagePath)) {
                    val bmp = BitmapFactory.decodeFile(compressedImagePath)

                    if (bmp != null) {
                        // 解析二维码
                        val result = CodeUtils.parseCode(bmp, DecodeFormatManager.QR_CODE_HINTS)
                        AppLogUtil.printMessage(
                            "解析图片中的二维码，解析结果：$result"
                        )
                        if (result != null && result.isNotEmpty()) {
                            handleScanResult(result)
                        } else {
                            ToastUtil.showToast(com.calrofen.common.R.string.hint_message_photo_QR_fail)
                        }
                    }
                }
            }
        })
    }

    public override fun initUI() {
        super.initUI()
        // Must come before addAction, since the receiver reads this field.
        activity = this

        // 绑定点击事件
        findViewById<View>(R.id.lineInput).setOnClickListener { openInputConnectCode(it) }
        findViewById<View>(R.id.linePhoto).setOnClickListener { onPhotoLineClicked(it) }

        // 初始化视图
        imgBack = findViewById(R.id.iconBack1)
        lineInput = findViewById(R.id.lineInput)

        imgBack.setOnClickListener { onBackClicked(it) }

        BaseApplication.instance.registerActivity(this)

        // 获取绑定设备参数
        val intent = getIntent()
        // Defaults to false, so a launch without the extra takes the email path, and the manual
        // code entry row stays hidden.
        bindingDevice = intent.getBooleanExtra("isBindingDevice", false)

        // 根据绑定设备状态设置可见性
        lineInput.setVisibility(if (bindingDevice) View.VISIBLE else View.GONE)

        // Registered after activity is assigned; onDestroy undoes this registration.
        addAction()

        // 初始化图片选择
        setupImagePicker()

        // 初始化布局元素用于边距控制
        lineTitleLayout = findViewById(R.id.lineTitleLayout)
        lineNavigation = findViewById(R.id.lineNavigation)

        // 动态应用系统栏padding
        lineTitleLayout.post {
            // Posting defers the padding until after the title layout has been attached and laid
            // out, so the decor view can report system bar insets.
            applySystemBarPadding()
        }
    }

    private fun applySystemBarPadding() {
        val window = getWindow()
        val decorView = window.getDecorView()

        // first is the top bar height and second is the bottom. For example, (80, 48) gives the
        // title 80 px of top padding and the navigation row 48 px of bottom padding.
        val barHeights = SystemBarUtils.getSystemBarsHeightWithInsets(decorView)
        val topHeight = barHeights.first
        val bottomHeight = barHeights.second

        lineTitleLayout.setPadding(0, topHeight, 0, 0)
        lineNavigation.setPadding(0, 0, 0, bottomHeight)
    }

    fun openInputConnectCode(v: View) {
        CommonUtil.startActivity(this, InputConnectCodeActivity::class.java)
    }

    fun onSelectPhotoClicked(view: View) {
        selectPhoto()
    }

    fun onCloseClicked(view: View) {
        finish()
    }
}
