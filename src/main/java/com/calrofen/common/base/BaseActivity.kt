/*
 * Shared base Activity that hosts each screen inside a common layout with a title bar, system-bar
 * placeholders, an empty-data hint and a content frame. onCreate sets layout direction, inflates
 * the base layout, applies font scale and inflates the subclass layout from getContentView() into
 * the frame. It then calls initView, initData and initListener in that order and registers the
 * broadcast receiver. The title, hint and loading helpers use views bound in initView, so they
 * work only after it has run. Bar modes rely on ImmersionBar and resize the placeholders to system
 * insets, and onResume reapplies initStatusBar each time.
 */
package com.calrofen.common.base

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import com.calrofen.common.dialog.LoadingGrayDialog
import com.calrofen.common.ui.view.DataHintView
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.LanguageUtil
import com.calrofen.common.util.SystemBarUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Job

abstract class BaseActivity : AppCompatActivity() {

    var requestJob: Job? = null

    private lateinit var mContentView: FrameLayout
    lateinit var mContext: AppCompatActivity

    private lateinit var lineTitle: View
    private lateinit var tvTitle: TextView
    private lateinit var tvTopRight: TextView
    private lateinit var imgTopRight: ImageView

    private lateinit var lineBaseLayout: View
    private lateinit var stateBar: View
    private lateinit var navigationBar: View

    private var dataHintView: DataHintView? = null
    private lateinit var iconBack: ImageView
    private var dialogLoading: LoadingGrayDialog? = null

    /**
     * Sets font scale to 1.3 when the cached large-font flag is on, otherwise 1.0. scaledDensity
     * becomes fontScale times density, e.g. density 3.0 gives 3.9 for large text. onCreate calls
     * it before inflating the subclass layout so that layout is measured with this scale.
     */
    private fun initFontScale() {
        val configuration: Configuration = this.resources.configuration
        if (CommonCacheManager.isAppFontSizeLarge()) {
            configuration.fontScale = 1.3f
        } else {
            configuration.fontScale = 1f
        }
        val metrics = DisplayMetrics()
        val wm = windowManager
        wm.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        baseContext.resources
            .updateConfiguration(configuration, metrics)
    }

    /**
     *  子类重写-获取布局资源
     */
    abstract fun getContentView(): Int

    /**
     *  子类重写-添加监听的广播
     */
    open fun addAction() {}

    /**
     *  子类重写-获取页面背景颜色
     */
    open fun getBackgroundColor(): Int {
        return R.color.bg_activity_gray_light
    }

    /**
     *  注册的广播接收器
     */
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when (it.action ?: "") {
                    CommonConstant.actiton.closeAppActivity -> {
                        finish()
                    }

                    Intent.ACTION_LOCALE_CHANGED -> {//监听系统语言
                        AppLogUtil.logMessageDebug("系统语言切换了")
                        CommonCacheManager.resetAppLanguage()
                    }
                }
                onBroadcastReceiver(it.action ?: "", it)
            }
        }
    }

    /**
     *  子类重写  接收广播
     */
    open fun onBroadcastReceiver(action: String, intent: Intent) {
    }

    /**
     * registerReceiver calls addAction() first, so subclasses add their own actions to this filter
     * in that hook before the two built-in actions are added.
     */
    var mIntentFilter = IntentFilter()
    private fun registerReceiver() {
        addAction()
        mIntentFilter.addAction(CommonConstant.actiton.closeAppActivity)
        mIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED)
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver, while system
        // broadcasts such as the locale change still arrive.
        baseContext?.let {
            it.registerReceiver(
                broadcastReceiver,
                mIntentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    private fun unregisterReceiver() {
        // onDestroy also runs when onCreate returned early on a null intent, before the receiver
        // was registered. Unregistering an unregistered receiver throws, so the error is swallowed
        // here.
        try {
            baseContext?.unregisterReceiver(broadcastReceiver)
        } catch (e: Throwable) {
            // 未注册时忽略
        }
    }

    /**
     * 状态栏、导航栏透明，不保留占位高度
     */
    open fun hideStateBarNavigationAll() {
        // Both placeholders collapse to zero, so content draws under the status and navigation
        // bars. Status text is dark unless dark mode is on.
        val barConfig = ImmersionBar.with(this, false)
        barConfig.transparentBar()
        barConfig.statusBarDarkFont(!CommonUtil.isDarkModeEnabled)
        updateStateNavigationHigh(true, true)
        barConfig.init()
    }

    open fun hideStateBarStateTextBlack() {
        //不保留状态栏占位 保留底部导航栏占位 状态栏字体深色
        val barConfig = ImmersionBar.with(this, false)
        barConfig.transparentBar()
        barConfig.keyboardEnable(true)
        barConfig.statusBarDarkFont(!CommonUtil.isDarkModeEnabled)
        barConfig.navigationBarColor(getBackgroundColor())
        updateStateNavigationHigh(true, false)
        barConfig.init()
    }

    open fun hideStateBarStateTextWhite() {
        //不保留状态栏占位 保留底部导航栏占位 状态栏字体浅色
        val barConfig = ImmersionBar.with(this, false)
        barConfig.transparentBar()
        barConfig.keyboardEnable(true)
        // Inverted compared with the other modes, so status text is light in light mode and dark
        // in dark mode.
        barConfig.statusBarDarkFont(CommonUtil.isDarkModeEnabled)
        barConfig.navigationBarColor(getBackgroundColor())
        updateStateNavigationHigh(true, false)
        barConfig.init()
    }

    /**
     * Runs on every onResume, so a subclass that wants another bar mode should override this
     * method; a mode applied once in onCreate is reset on each resume.
     */
    open fun initStatusBar() {
        //显示底部导航栏 //显示状态栏 状态栏字体灰色
        val barConfig = ImmersionBar.with(this, false)
        barConfig.transparentBar()
        barConfig.keyboardEnable(true)
        barConfig.statusBarDarkFont(!CommonUtil.isDarkModeEnabled)
        barConfig.navigationBarColor(getBackgroundColor())
        updateStateNavigationHigh(false, false)
        barConfig.init()
    }

    @SuppressLint("MissingInflatedId")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        this.window.decorView.layoutDirection = if (CommonUtil.isAppLocaleRTL()) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
        // The base layout holds the title bar, placeholders, hint view and the content_layout
        // frame.
        setContentView(R.layout.activity_base)

        mContext = this
        // Finishing here skips view binding and receiver registration, so the lateinit views stay
        // unset for this instance.
        if (intent == null) {
            finish()
            return
        }

        initFontScale()

        mContentView = findViewById(R.id.content_layout)
        val views = LayoutInflater.from(this)
        // Passing the frame as root attaches the subclass layout as its child.
        views.inflate(getContentView(), mContentView)

        initView()
        initData()
        initListener()

        // Registered last, so broadcasts handled by subclasses find their views already bound.
        registerReceiver()
    }

    public override fun onResume() {
        super.onResume()
        initStatusBar()
    }

    /**
     * 子类不重写-设置右侧图片按钮
     */
    fun setImgRightResource(res: Int) {
        // All title setters use lateinit views and throw if called before initView binds them.
        imgTopRight.setImageResource(res)
    }

    fun setTitleName(res: Int) {
        tvTitle.setText(res)
    }

    fun setTitleName(s: String?) {
        tvTitle.text = s
    }

    fun setTitleRightSl(l: View.OnClickListener) {
        tvTopRight.setOnClickListener(l)
    }

    fun setImgRightListener(l: View.OnClickListener) {
        imgTopRight.setOnClickListener(l)
    }

    fun setTitleRightName(res: Int) {
        tvTopRight.setText(res)
    }

    fun setTitleRightColor(res: Int) {
        tvTopRight.setTextColor(ContextCompat.getColor(mContext, res))
    }

    fun setTitleRightBg(res: Int) {
        tvTopRight.setBackgroundResource(res)
    }

    fun showTitleLayout() {
        lineTitle.visibility = View.VISIBLE
    }

    fun hideTitleLayout() {
        lineTitle.visibility = View.GONE
    }

    fun hideBackView() {
        iconBack.visibility = View.GONE
    }

    //数据为空
    fun showDataNull(drawRes: Int = R.mipmap.icon_data_null_event, text: String? = getString(R.string.common_data_null), text2: String? = null) {
        dataHintView?.setIconResource(drawRes)
        dataHintView?.visibility = View.VISIBLE
        dataHintView?.setMessageBlack(text)
        dataHintView?.setMessageGray(text2)
    }

    fun hideDataNull() {
        dataHintView?.visibility = View.GONE
    }

    /**
     * Subclasses overriding this must call super first, or the title, back and placeholder views
     * stay unbound.
     */
    open fun initView() {
        lineTitle = findViewById(R.id.lineTitle)
        tvTitle = findViewById(R.id.tvTitle)
        tvTopRight = findViewById(R.id.tvTopRight)
        imgTopRight = findViewById(R.id.imgTopRight)

        lineBaseLayout = findViewById(R.id.lineBaseLayout)
        stateBar = findViewById(R.id.stateBar)
        navigationBar = findViewById(R.id.navigationBar)
        dataHintView = findViewById(R.id.dataHintView)
        iconBack = findViewById(R.id.iconBack)

        lineBaseLayout.setBackgroundResource(getBackgroundColor())
    }

    open fun initData() {
    }

    open fun initListener() {
        iconBack.setOnClickListener {
            finish()
        }
    }

    /**
     * 开始加载数据
     */
    fun startLoading() {
        // Any previous dialog is dismissed before a new one is created, so repeated calls never
        // stack dialogs. stopLoading only dismisses and keeps the reference until the next start
        // or onDestroy.
        dialogLoading?.dismiss()
        dialogLoading = null
        dialogLoading = LoadingGrayDialog(mContext)
        dialogLoading?.show()
    }

    /**
     * 结束加载数据
     */
    fun stopLoading() {
        dialogLoading?.dismiss()
    }

    public override fun onDestroy() {
        // The dialog is dismissed before the window goes away, so it is not left attached to a
        // destroyed activity.
        dialogLoading?.dismiss()
        dialogLoading = null
        super.onDestroy()
        unregisterReceiver()
    }

    open fun updateBloodSugarData() {

    }

    fun isRTL(): Boolean = CommonUtil.isAppLocaleRTL()

    /**
     * 修改状态栏、虚拟导航按钮高度
     */
    private fun updateStateNavigationHigh(isStateBarHigh0: Boolean, isNavigationHigh0: Boolean) {
        // Posting defers the work until the view is attached and the decor view can report its
        // insets. true collapses a placeholder to 0; false sets it to the inset, truncated by
        // toInt, e.g. 63.5 px becomes 63.
        stateBar.post {
            // 获取状态栏、底部导航栏高度
            val (stateTopInsetValue, navigationBottomInsetValue) = SystemBarUtils.getSystemBarsHeightWithInsets(window.decorView)
            val stateTopInset = stateTopInsetValue.toInt()
            val navigationBottomInset = navigationBottomInsetValue.toInt()

            // LinearLayout params are a fallback used only when the view has none yet; only the
            // height is changed.
            stateBar.layoutParams = (stateBar.layoutParams ?: android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)).apply {
                if (isStateBarHigh0) {
                    height = 0
                } else {
                    height = stateTopInset
                }
            }
            stateBar.requestLayout()

            navigationBar.layoutParams = (navigationBar.layoutParams ?: android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)).apply {
                if (isNavigationHigh0) {
                    height = 0
                } else {
                    height = navigationBottomInset
                }
            }
            navigationBar.requestLayout()
        }
    }

    public override fun attachBaseContext(newBase: Context) {
        // Runs before onCreate. When a language has been stored, the base context is replaced by
        // one carrying that locale; otherwise the system locale stays.
        super.attachBaseContext(if (CommonCacheManager.checkAppLanguageSet()) {
            val curLocale = CommonCacheManager.getAppLanguage(newBase)
            LanguageUtil.updateBaseContextLocale(newBase, curLocale)
        } else {
            newBase
        })
    }
}
