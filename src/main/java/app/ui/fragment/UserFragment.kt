/*
 * Profile and menu screen: it binds the header rows and buttons, and each click starts another
 * screen or opens the email client. initView assigns the lateinit rows and initListener attaches
 * click handlers to them, so initView must run before initListener. updateFragmentIndex refreshes
 * only the user info row, and only when the cached home index equals 4. The click handlers all
 * take the clicked View to fit View.OnClickListener, and none of them reads it.
 */
package app.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.calrofen.app.R
import com.calrofen.app.ui.activity.AboutActivity
import com.calrofen.app.ui.activity.BloodSugarTargetActivity
import com.calrofen.app.ui.activity.BloodSugarWarnSetActivity
import com.calrofen.app.ui.activity.CheckSystemPermissionActivity
import com.calrofen.app.ui.activity.DeviceConnectStepActivity
import com.calrofen.app.ui.activity.DeviceHistoryActivity
import com.calrofen.app.ui.activity.LifeHistoryActivity
import com.calrofen.app.ui.activity.ReportHistoryActivity
import com.calrofen.app.ui.activity.SettingActivity
import com.calrofen.app.ui.activity.ShareFriendDataActivity
import com.calrofen.app.ui.activity.UserInfoActivity
import com.calrofen.app.ui.view.LineFollowEntranceView
import com.calrofen.app.ui.view.LineUserInfoView
import com.calrofen.common.base.BaseFragment
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil

class UserFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_user
    }

    /**
     * Root layout; it gets top padding equal to the status bar height once it has been posted.
     */
    private lateinit var lineLayout: LinearLayout
    /**
     * Header rows, bound in initView; initListener reads them, so they must be assigned first.
     */
    private lateinit var lineUserInfo: LineUserInfoView
    private lateinit var lineFollowEntrance: LineFollowEntranceView
    private lateinit var lineHistoryLife: View
    private lateinit var lineHistoryReport: View

    override fun initListener(view: View) {
        super.initListener(view)
        // Method references work here because each handler takes a single View, like
        // View.OnClickListener.
        lineUserInfo.setOnClickListener(this::openUserInfo)
        lineFollowEntrance.setOnClickListener { openShareFriendData(it) }
        lineHistoryLife.setOnClickListener(this::openLifeHistory)
        lineHistoryReport.setOnClickListener(this::openReportHistory)

        // These buttons are looked up only here, because nothing else in the fragment refers to
        // them.
        view.findViewById<View>(R.id.viewBtn2_1).setOnClickListener(this::openDeviceHistory)
        view.findViewById<View>(R.id.viewBtn2_2).setOnClickListener(this::openBloodSugarWarnSet)
        view.findViewById<View>(R.id.viewBtn2_3).setOnClickListener(this::openBloodSugarTarget)

        view.findViewById<View>(R.id.viewBtn3_1).setOnClickListener(this::openSetting)
        view.findViewById<View>(R.id.viewBtn3_2).setOnClickListener(this::openAbout)

        view.findViewById<View>(R.id.viewBtn3_3).setOnClickListener(this::openDeviceConnectStep)
        view.findViewById<View>(R.id.viewBtn3_4).setOnClickListener(this::openEmail)
        view.findViewById<View>(R.id.viewBtn3_5).setOnClickListener(this::openPermissionCheck)
    }

    override fun initView(view: View) {
        super.initView(view)

        lineLayout = view.findViewById(R.id.lineLayout)

        // Posting defers the padding until the view is attached.
        lineLayout.post {
            adjustLineLayoutPadding()
        }

        lineUserInfo = view.findViewById(R.id.lineUserInfo)
        lineFollowEntrance = view.findViewById(R.id.lineFollowEntrance)
        lineHistoryLife = view.findViewById(R.id.lineHistoryLife)
        lineHistoryReport = view.findViewById(R.id.lineHistoryReport)
    }

    override fun updateFragmentIndex() {
        super.updateFragmentIndex()

        val index = CommonCacheManager.getHomeFragmentIndex()
        // Other cached indices leave the user info row unchanged.
        if (index != 4) {
            return
        }
        // Re-reads user info whenever the screen with index 4 becomes current, so edits made on
        // other screens show up.
        lineUserInfo.updateUserInfoUI()
    }

    private fun openUserInfo(view: View) {
        CommonUtil.startActivity(activity, UserInfoActivity::class.java)
    }

    private fun openDeviceConnectStep(view: View) {
        // Builds an explicit Intent instead of passing a class so it can carry the boolean extra
        // "hide" set to true.
        val intentDeviceConnectStep =
            Intent(activity, com.calrofen.app.ui.activity.DeviceConnectStepActivity::class.java).apply {
                putExtra("hide", true)
            }
        CommonUtil.startActivity(activity, intentDeviceConnectStep)
    }

    private fun openEmail(view: View) {
        // The cast throws if the fragment's activity is null or is not an AppCompatActivity.
        CommonUtil.openEmailClient(activity as AppCompatActivity)
    }

    private fun openPermissionCheck(view: View) {
        CommonUtil.startActivity(activity, CheckSystemPermissionActivity::class.java)
    }

    private fun openShareFriendData(view: View) {
        CommonUtil.startActivity(activity, ShareFriendDataActivity::class.java)
    }

    private fun openLifeHistory(view: View) {
        // Starts from context instead of activity; while the fragment is attached, both refer to
        // the host.
        CommonUtil.startActivity(context, LifeHistoryActivity::class.java)
    }

    private fun openReportHistory(view: View) {
        CommonUtil.startActivity(context, ReportHistoryActivity::class.java)
    }

    private fun openDeviceHistory(view: View) {
        CommonUtil.startActivity(activity, DeviceHistoryActivity::class.java)
    }

    private fun openBloodSugarWarnSet(view: View) {
        CommonUtil.startActivity(context, BloodSugarWarnSetActivity::class.java)
    }

    private fun openBloodSugarTarget(view: View) {
        CommonUtil.startActivity(context, BloodSugarTargetActivity::class.java)
    }

    private fun openSetting(view: View) {
        CommonUtil.startActivity(activity, SettingActivity::class.java)
    }

    private fun openAbout(view: View) {
        CommonUtil.startActivity(activity, AboutActivity::class.java)
    }

    private fun adjustLineLayoutPadding() {
        // Reads the status bar height through activity, so this runs only after the post in
        // initView.
        lineLayout.setPadding(0, CommonUtil.getStatusBarHeight(activity), 0, 0)
    }

}
