/*
 * Wraps the XXPermissions library so that callers can ask for camera, photo, calendar, storage,
 * Bluetooth, location, overlay, battery-optimization and notification access with one call each,
 * and get the outcome as a single boolean. Each request method first checks whether the
 * permissions are already granted, then whether a stored "do not ask again" flag exists. Only
 * after both checks does it start the system request, and in all but the battery-optimization
 * request it first shows a PermissionDialog hint. The hint is held in the shared dialog field and
 * is closed in the library callback. Permanent denials that the library reports are written to
 * CommonCacheManager under a prefixed key, and later calls read that key to answer false without
 * prompting.
 */
package com.calrofen.common.util

import android.app.Activity
import android.content.Context
import android.os.Build
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.dialog.PermissionDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists.getAccessBackgroundLocationPermission
import com.hjq.permissions.permission.PermissionLists.getAccessCoarseLocationPermission
import com.hjq.permissions.permission.PermissionLists.getAccessFineLocationPermission
import com.hjq.permissions.permission.PermissionLists.getBluetoothConnectPermission
import com.hjq.permissions.permission.PermissionLists.getBluetoothScanPermission
import com.hjq.permissions.permission.PermissionLists.getCameraPermission
import com.hjq.permissions.permission.PermissionLists.getPostNotificationsPermission
import com.hjq.permissions.permission.PermissionLists.getReadCalendarPermission
import com.hjq.permissions.permission.PermissionLists.getReadExternalStoragePermission
import com.hjq.permissions.permission.PermissionLists.getReadMediaImagesPermission
import com.hjq.permissions.permission.PermissionLists.getReadMediaVisualUserSelectedPermission
import com.hjq.permissions.permission.PermissionLists.getRequestIgnoreBatteryOptimizationsPermission
import com.hjq.permissions.permission.PermissionLists.getSystemAlertWindowPermission
import com.hjq.permissions.permission.PermissionLists.getWriteCalendarPermission
import com.hjq.permissions.permission.PermissionLists.getWriteExternalStoragePermission
import com.hjq.permissions.permission.base.IPermission

/**
 * 权限管理工具
 */
object PermissionManager {
    /**
     * Key prefix for the stored denial flags. The permission name is appended directly, so a
     * permission named android.permission.CAMERA is stored under
     * permissionDeclineandroid.permission.CAMERA.
     */
    private const val permissionDecline = "permissionDecline"
    /**
     * Holds the one hint dialog shown while a system prompt is pending. showPermissionDialog
     * replaces it, and each result callback in this object dismisses and clears it.
     */
    var dialog: PermissionDialog? = null

    /**
     * 检测摄像头和读写文件权限是否准备好
     */
    private fun checkPhotoPermission(activity: Activity): Boolean {
        // Picks the permission group by API level. Below 33 it needs camera plus the legacy
        // external-storage read permission. On exactly 33 it needs camera plus media images. Above
        // 33 it also needs the partial-selection media permission. For example, on API 34 all
        // three must be granted before it returns true.
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                isGrantedPermission(getCameraPermission(), getReadExternalStoragePermission())
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU -> {
                isGrantedPermission(getCameraPermission(), getReadMediaImagesPermission())
            }
            Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU -> {
                isGrantedPermission(getCameraPermission(), getReadMediaImagesPermission(), getReadMediaVisualUserSelectedPermission())
            }
            else -> {
                isGrantedPermission(getCameraPermission(), getReadMediaImagesPermission(), getReadMediaVisualUserSelectedPermission())
            }
        }
    }

    /**
     * 关闭权限提示窗
     */
    private fun dismissPermissionDialog() {
        // A null dialog is skipped by the ?. call, so any callback can call this whether or not a
        // hint was actually shown.
        dialog?.dismiss()
        // Clearing the field lets the next showPermissionDialog start fresh and drops the
        // reference to the dialog's context.
        dialog = null
    }

    /**
     * 检测权限声明是否被禁用
     */
    private fun isDoNotAskAgainPermission(vararg permissions: IPermission): Boolean {
        // Returns true as soon as any one permission carries a stored denial flag, so a group
        // counts as blocked if even one member was permanently refused. With no arguments it
        // returns false. It reads only the local cache, never the system grant state.
        for (permission in permissions) {
            if (isPermissionDeclined(permission.permissionName)) {
                return true
            }
        }
        return false
    }

    /**
     * 是否禁用以下权限申请
     */
    private fun isDoNotAskAgainPhotoPermission(): Boolean {
        // Uses the same groups as requestPhotoPermission: legacy storage read below API 33, and
        // media images plus partial selection from 33 on.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            isDoNotAskAgainPermission(getCameraPermission(), getReadExternalStoragePermission())
        } else {
            isDoNotAskAgainPermission(getCameraPermission(), getReadMediaImagesPermission(), getReadMediaVisualUserSelectedPermission())
        }
    }

    /**
     * 检测权限是否准备好
     */
    private fun isGrantedPermission(vararg permissions: IPermission): Boolean {
        // Copies the vararg array into a list, because XXPermissions.isGrantedPermissions is
        // called with a list here.
        val iPermissions: MutableList<IPermission> = mutableListOf<IPermission>().apply {
            for (permission in permissions) {
                add(permission)
            }
        }
        // Grant state is read with the application context rather than an activity.
        CommonUtil.getApplication()?.let {
            return XXPermissions.isGrantedPermissions(it, iPermissions)
        }
        // Reached only when CommonUtil.getApplication() gives null. The group then counts as not
        // granted, so request methods go on to the flag check and may prompt.
        return false
    }

    /**
     * 本地保存权限不再使用标记
     */
    private fun savePermissionsDeclined(activity: Activity?, deniedPermissions: MutableList<IPermission>) {
        // With no activity nothing is recorded, because the library's don't-ask-again check below
        // is made against an activity.
        if (activity == null) return
        for (permission in deniedPermissions) {
            // Only permissions that the library reports as permanently denied get a flag. An
            // ordinary denial stores nothing, so the next request call will prompt again.
            if (XXPermissions.isDoNotAskAgainPermission(activity, permission)) {
                setPermissionDeclined(permission.permissionName)
            }
        }
    }

    /**
     * 设置当前权限已被拒绝
     */
    private fun setPermissionDeclined(permission: String) {
        // Flags are only ever set to true here, and nothing in this object sets them back. Once a
        // flag is stored, the matching request methods answer false without prompting for as long
        // as the cache entry stays true.
        CommonCacheManager.setBooleanValue(permissionDecline + permission, true)
    }

    /**
     * 显示权限提示
     */
    private fun showPermissionDialog(activity: Context, tipMessage: String) {
        // Closes any earlier hint first, so the field never loses track of a dialog that is still
        // showing.
        dismissPermissionDialog()
        dialog = PermissionDialog(activity).apply {
            setData(tipMessage)
            show()
        }
    }

    /**
     * 授权蓝牙权限
     */
    fun requestBluetoothScanConnectPermission(activity: Activity?, callback: OnRequestPermissionCallback?) {
        // A null activity cannot host a request, so the caller is told false at once.
        if (activity == null) {
            callback?.onGranted(false)
            return
        }
        // Built before the checks but used only if a system request is started. Both branches
        // close the hint before reporting.
        val permissionCallback = OnPermissionCallback { grantedPermissions, deniedPermissions ->
            if (deniedPermissions.isNotEmpty()) {
                savePermissionsDeclined(activity, deniedPermissions)
                dismissPermissionDialog()
                callback?.onGranted(false)
                return@OnPermissionCallback
            }
            dismissPermissionDialog()
            callback?.onGranted(true)
        }
        // Already granted means the caller gets true with no hint and no prompt.
        if (checkBluetoothScanConnectPermission()) {
            callback?.onGranted(true)
            return
        }
        // A stored permanent denial ends the call with false and no prompt.
        if (isDoNotAskAgainBluetoothPermission()) {
            callback?.onGranted(false)
            return
        }
        val tipMessage = activity.getString(R.string.permission_dialog_hint_message_bluetooth)
        // The hint is shown before the request starts and stays until the callback dismisses it.
        showPermissionDialog(activity, tipMessage)
        // From API 31 Bluetooth scan and connect are requested. Below that, fine and coarse
        // location are requested instead, matching the groups used by
        // checkBluetoothScanConnectPermission and isDoNotAskAgainBluetoothPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            XXPermissions.with(activity).permission(getBluetoothScanPermission()).permission(getBluetoothConnectPermission()).request(permissionCallback)
        } else {
            XXPermissions.with(activity).permission(getAccessFineLocationPermission()).permission(getAccessCoarseLocationPermission()).request(permissionCallback)
        }
    }

    /**
     * 授权读写日历权限
     */
    fun requestCalendarPermission(context: Activity, callback: OnRequestPermissionCallback) {
        // Read and write calendar are checked, flagged and requested as one pair. If either is
        // missing, both are requested.
        if (isGrantedPermission(getReadCalendarPermission(), getWriteCalendarPermission())) {
            callback.onGranted(true)
            return
        }
        // A flag on either calendar permission blocks the whole pair.
        if (isDoNotAskAgainPermission(getReadCalendarPermission(), getWriteCalendarPermission())) {
            callback.onGranted(false)
            return
        }
        val tipMessage = context.getString(R.string.permission_dialog_hint_message_calendar)
        showPermissionDialog(context, tipMessage)
        // Any denied entry gives false, even if the other calendar permission was granted in the
        // same prompt.
        XXPermissions.with(context).permission(getReadCalendarPermission()).permission(getWriteCalendarPermission()).request { granted, denied ->
            if (denied.isNotEmpty()) {
                savePermissionsDeclined(context, denied)
                dismissPermissionDialog()
                callback.onGranted(false)
                return@request
            }
            dismissPermissionDialog()
            callback.onGranted(true)
        }
    }

    /**
     * 授权拍摄（电话）权限
     */
    fun requestCameraPhonePermission(context: Activity, callback: OnRequestPermissionCallback) {
        // Uses the same camera-only flow as requestCameraScanPermission. The two differ only in
        // the hint text they show.
        if (isGrantedPermission(getCameraPermission())) {
            callback.onGranted(true)
            return
        }
        if (isDoNotAskAgainPermission(getCameraPermission())) {
            callback.onGranted(false)
            return
        }
        val tipMessage = context.getString(R.string.permission_dialog_hint_message_phone)
        showPermissionDialog(context, tipMessage)
        // Denied permissions are passed on so that permanent refusals get flagged before the
        // caller hears false.
        XXPermissions.with(context).permission(getCameraPermission()).request { granted, denied ->
            if (denied.isNotEmpty()) {
                savePermissionsDeclined(context, denied)
                dismissPermissionDialog()
                callback.onGranted(false)
                return@request
            }
            dismissPermissionDialog()
            callback.onGranted(true)
        }
    }

    /**
     * 授权拍摄权限
     */
    fun requestCameraScanPermission(context: Activity, callback: OnRequestPermissionCallback) {
        // Same sequence as the other single-permission requests: grant check, flag check, hint,
        // request.
        if (isGrantedPermission(getCameraPermission())) {
            callback.onGranted(true)
            return
        }
        if (isDoNotAskAgainPermission(getCameraPermission())) {
            callback.onGranted(false)
            return
        }
        val tipMessage = context.getString(R.string.permission_dialog_hint_message_camera)
        showPermissionDialog(context, tipMessage)
        XXPermissions.with(context).permission(getCameraPermission()).request { granted, denied ->
            if (denied.isNotEmpty()) {
                savePermissionsDeclined(context, denied)
                dismissPermissionDialog()
                callback.onGranted(false)
                return@request
            }
            dismissPermissionDialog()
            callback.onGranted(true)
        }
    }

    /**
     * 授权拍照、相册权限
     */
    fun requestPhotoPermission(context: Activity, callback: OnRequestPermissionCallback) {
        // The grant and flag checks here change with the API level, through checkPhotoPermission
        // and isDoNotAskAgainPhotoPermission.
        if (checkPhotoPermission(context)) {
            callback.onGranted(true)
            return
        }
        // The flag check covers every permission in the level's group, so a permanent refusal of
        // the camera alone also blocks photo access.
        if (isDoNotAskAgainPhotoPermission()) {
            callback.onGranted(false)
            return
        }
        val tipMessage = context.getString(R.string.permission_dialog_hint_message_phone)
        showPermissionDialog(context, tipMessage)
        // Shared by both request branches below, so the result handling is the same on every API
        // level.
        val permissionCallback = OnPermissionCallback { granted, denied ->
            if (denied.isNotEmpty()) {
                savePermissionsDeclined(context, denied)
                dismissPermissionDialog()
                callback.onGranted(false)
                return@OnPermissionCallback
            }
            dismissPermissionDialog()
            callback.onGranted(true)
        }

        when {
            // Below API 33 the legacy storage read permission is requested together with the
            // camera.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                XXPermissions.with(context)
                    .permission(getCameraPermission())
                    .permission(getReadExternalStoragePermission())
                    .request(permissionCallback)
            }
            // From API 33 on, media images and the partial-selection permission are requested. The
            // when has exactly these two complementary branches, so one request always starts.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                XXPermissions.with(context)
                    .permission(getCameraPermission())
                    .permission(getReadMediaImagesPermission())
                    .permission(getReadMediaVisualUserSelectedPermission())
                    .request(permissionCallback)
            }
        }
    }

    /**
     * 申请后台定位权限
     */
    fun requestBackgroundLocationPermission(activity: Activity?, callback: OnRequestPermissionCallback?) {
        // A null activity gets false at once, as in the Bluetooth request.
        if (activity == null) {
            callback?.onGranted(false)
            return
        }
        val permissionCallback = OnPermissionCallback { grantedPermissions, deniedPermissions ->
            if (deniedPermissions.isNotEmpty()) {
                savePermissionsDeclined(activity, deniedPermissions)
                dismissPermissionDialog()
                callback?.onGranted(false)
                return@OnPermissionCallback
            }
            dismissPermissionDialog()
            callback?.onGranted(true)
        }
        // checkBackgroundLocationPermission answers true on any level other than API 29 and 30, so
        // on those other levels this method reports true here and never reaches the requests
        // below. For example, on API 33 it returns at this line.
        if (checkBackgroundLocationPermission()) {
            callback?.onGranted(true)
            return
        }
        // The flag check likewise looks at the background permission only on API 29 and 30.
        if (isDoNotAskAgainBackgroundLocationPermission()) {
            callback?.onGranted(false)
            return
        }
        val tipMessage = activity.getString(R.string.permission_dialog_hint_message_bluetooth)
        showPermissionDialog(activity, tipMessage)
        // On API 29 background location is requested directly, in one prompt.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            XXPermissions.with(activity).permission(getAccessBackgroundLocationPermission()).request(permissionCallback)
        }
        // On API 30 a denial of the foreground pair reports false and closes the hint. Only
        // success starts the second request, whose result goes through permissionCallback.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            // 先申请前台定位，通过后再申请后台定位
            XXPermissions.with(activity).permission(getAccessFineLocationPermission()).permission(getAccessCoarseLocationPermission()).request { grantedPermissions, deniedPermissions ->
                if (deniedPermissions.isNotEmpty()) {
                    savePermissionsDeclined(activity, deniedPermissions)
                    dismissPermissionDialog()
                    callback?.onGranted(false)
                    return@request
                }
                // The hint shown earlier stays open across both prompts, and permissionCallback
                // closes it when the background result arrives.
                XXPermissions.with(activity).permission(getAccessBackgroundLocationPermission()).request(permissionCallback)
            }
        }
    }

    /**
     * 请求浮标权限
     */
    fun requestFloatingWindowPermission(context: Activity, callback: OnRequestPermissionCallback?) {
        // The overlay permission follows the same check, flag, hint and request sequence. The
        // callback may be null, so each report goes through ?.
        if (isGrantedPermission(getSystemAlertWindowPermission())) {
            callback?.onGranted(true)
            return
        }
        if (isDoNotAskAgainPermission(getSystemAlertWindowPermission())) {
            callback?.onGranted(false)
            return
        }
        val tipMessage = context.getString(R.string.permission_dialog_hint_message_system_alert)
        showPermissionDialog(context, tipMessage)
        // Any denied entry is recorded and reported as false, just like a denial of a runtime
        // permission.
        XXPermissions.with(context).permission(getSystemAlertWindowPermission()).request { granted, denied ->
            if (denied.isNotEmpty()) {
                savePermissionsDeclined(context, denied)
                dismissPermissionDialog()
                callback?.onGranted(false)
                return@request
            }
            dismissPermissionDialog()
            callback?.onGranted(true)
        }
    }

    /**
     * 请求忽略电池优化权限
     */
    fun requestIgnoreBatteryOptimizationsPermission(context: Activity, callback: OnRequestPermissionCallback?) {
        // Unlike the other request methods, this one shows no hint dialog before its request.
        if (isGrantedPermission(getRequestIgnoreBatteryOptimizationsPermission())) {
            callback?.onGranted(true)
            return
        }
        // Reads the same stored flag as the public isDoNotAskAgainIgnoreBatteryPermission, so
        // callers can check it ahead of time.
        if (isDoNotAskAgainIgnoreBatteryPermission()) {
            callback?.onGranted(false)
            return
        }
        // The callback still calls dismissPermissionDialog on both paths, the same as the other
        // requests.
        XXPermissions.with(context).permission(getRequestIgnoreBatteryOptimizationsPermission()).request { granted, denied ->
            if (denied.isNotEmpty()) {
                savePermissionsDeclined(context, denied)
                dismissPermissionDialog()
                callback?.onGranted(false)
                return@request
            }
            dismissPermissionDialog()
            callback?.onGranted(true)
        }
    }

    /**
     * 请求通知权限
     */
    fun requestNotifyPermission(context: Activity, callback: OnRequestPermissionCallback?) {
        // The grant and flag checks go through the public checkNotifyPermission and
        // isDoNotAskAgainNotifyPermission, so callers who use those beforehand see the same
        // answers.
        if (checkNotifyPermission()) {
            callback?.onGranted(true)
            return
        }
        if (isDoNotAskAgainNotifyPermission()) {
            callback?.onGranted(false)
            return
        }
        val tipMessage = context.getString(R.string.permission_dialog_hint_message_notify)
        showPermissionDialog(context, tipMessage)
        // Only the post-notifications permission is requested, and its denial is flagged if the
        // library reports it as permanent.
        XXPermissions.with(context).permission(getPostNotificationsPermission()).request { granted, denied ->
            if (denied.isNotEmpty()) {
                savePermissionsDeclined(context, denied)
                dismissPermissionDialog()
                callback?.onGranted(false)
                return@request
            }
            dismissPermissionDialog()
            callback?.onGranted(true)
        }
    }

    /**
     * 授权读写文件权限
     */
    fun requestWriteFilePermission(context: Activity, callback: OnRequestPermissionCallback) {
        // Only the write-storage permission is checked, flagged and requested. The read permission
        // is not part of this group.
        if (isGrantedPermission(getWriteExternalStoragePermission())) {
            callback.onGranted(true)
            return
        }

        if (isDoNotAskAgainPermission(getWriteExternalStoragePermission())) {
            callback.onGranted(false)
            return
        }

        val tipMessage = context.getString(R.string.permission_dialog_hint_message_read_write_file)
        showPermissionDialog(context, tipMessage)
        // The result handling matches the other requests: denials are recorded, the hint is
        // closed, then the boolean is reported.
        XXPermissions.with(context).permission(getWriteExternalStoragePermission()).request { granted, denied ->
            if (denied.isNotEmpty()) {
                savePermissionsDeclined(context, denied)
                dismissPermissionDialog()
                callback.onGranted(false)
                return@request
            }
            dismissPermissionDialog()
            callback.onGranted(true)
        }
    }

    /**
     * 设置权限检测模式
     */
    fun setCheckMode(checkMode: Boolean) {
        // Passes the flag to the static check-mode setting on XXPermissions, which applies to
        // later requests made through the library, not only to those made by this object.
        XXPermissions.setCheckMode(checkMode)
    }

    /**
     * 显示读取定位、蓝牙权限未设置提示
     */
    fun showWarnUserPermissionNullBluetoothDialog(activity: Activity?, listener: OnSelectListener?) {
        // The message follows the same API 31 split as the Bluetooth request. From 31 it uses
        // Bluetooth wording. Below 31 it uses location wording, because there the Bluetooth
        // request asks for location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CommonUtil.showWarnUserPermissionNullDialog(activity, R.string.hint_message_need_permission_bluetooth, listener)
        } else {
            CommonUtil.showWarnUserPermissionNullDialog(activity, R.string.hint_message_need_permission_location, listener)
        }
    }

    /**
     * 后台定位权限
     */
    fun checkBackgroundLocationPermission(): Boolean {
        // The double negation equals "SDK is 29 or 30". Only on those levels is the background
        // permission checked, and every other level returns true. For example, API 28 and API 31
        // both give true.
        return if (!(Build.VERSION.SDK_INT != Build.VERSION_CODES.Q && Build.VERSION.SDK_INT != Build.VERSION_CODES.R)) {
            isGrantedPermission(getAccessBackgroundLocationPermission())
        } else {
            true
        }
    }

    /**
     * 蓝牙权限
     */
    fun checkBluetoothScanConnectPermission(): Boolean {
        // Same API 31 split as the request: scan plus connect from 31, fine plus coarse location
        // below.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isGrantedPermission(getBluetoothScanPermission(), getBluetoothConnectPermission())
        } else {
            isGrantedPermission(getAccessFineLocationPermission(), getAccessCoarseLocationPermission())
        }
    }

    /**
     * 浮标权限
     */
    fun checkFloatingWindowPermission(): Boolean {
        // The same test that requestFloatingWindowPermission runs before prompting.
        return isGrantedPermission(getSystemAlertWindowPermission())
    }

    /**
     * 忽略电池优化权限
     */
    fun checkIgnoreBatteryOptimizationsPermission(): Boolean {
        // The same test that requestIgnoreBatteryOptimizationsPermission runs before prompting.
        return isGrantedPermission(getRequestIgnoreBatteryOptimizationsPermission())
    }

    /**
     * 通知权限
     */
    fun checkNotifyPermission(): Boolean {
        // Reads through the application context, so it needs no activity. It gives false if the
        // application is unavailable.
        return isGrantedPermission(getPostNotificationsPermission())
    }

    /**
     * 获取权限声明是否被禁用
     */
    private fun isPermissionDeclined(permission: String): Boolean {
        // A missing key reads as false, so a permission that was never flagged still counts as
        // askable.
        return CommonCacheManager.getBooleanValue(permissionDecline + permission, false)
    }

    /**
     * 是否禁用后台定位权限申请
     */
    fun isDoNotAskAgainBackgroundLocationPermission(): Boolean {
        // Outside API 29 and 30 this always answers false. There checkBackgroundLocationPermission
        // already returns true, so no flag is consulted on those levels.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            isDoNotAskAgainPermission(getAccessBackgroundLocationPermission())
        } else {
            false
        }
    }

    /**
     * 是否禁用以下权限申请
     */
    fun isDoNotAskAgainBluetoothPermission(): Boolean {
        // Picks the flag group with the same API 31 split as checkBluetoothScanConnectPermission.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isDoNotAskAgainPermission(getBluetoothScanPermission(), getBluetoothConnectPermission())
        } else {
            isDoNotAskAgainPermission(getAccessFineLocationPermission(), getAccessCoarseLocationPermission())
        }
    }

    /**
     * 是否禁用以下权限申请
     */
    fun isDoNotAskAgainIgnoreBatteryPermission(): Boolean {
        // True only after a permanent refusal was recorded by a previous request.
        return isDoNotAskAgainPermission(getRequestIgnoreBatteryOptimizationsPermission())
    }

    /**
     * 是否禁用以下权限申请
     */
    fun isDoNotAskAgainNotifyPermission(): Boolean {
        // True only after a permanent refusal of the notification permission was recorded by a
        // previous request.
        return isDoNotAskAgainPermission(getPostNotificationsPermission())
    }

    /**
     * 显示拍摄权限未设置提示
     */
    fun showWarnUserPermissionNullCameraScanDialog(activity: Activity?) {
        // These single-purpose warnings pass a null listener, whereas the Bluetooth warning
        // forwards the caller's listener.
        CommonUtil.showWarnUserPermissionNullDialog(activity, R.string.hint_message_need_permission_camera, null)
    }

    /**
     * 显示浮标权限未设置提示
     */
    fun showWarnUserPermissionNullFloatingWindowDialog(activity: Activity?) {
        CommonUtil.showWarnUserPermissionNullDialog(activity, R.string.hint_message_need_permission_floating_window, null)
    }

    /**
     * 显示通知权限未设置提示
     */
    fun showWarnUserPermissionNullNotifyDialog(activity: Activity?) {
        CommonUtil.showWarnUserPermissionNullDialog(activity, R.string.hint_message_need_permission_notify, null)
    }

    /**
     * 显示相册权限未设置提示
     */
    fun showWarnUserPermissionNullPhotoDialog(activity: Activity?) {
        CommonUtil.showWarnUserPermissionNullDialog(activity, R.string.hint_message_need_permission_photo_album, null)
    }

    /**
     * 权限申请返回接口
     */
    interface OnRequestPermissionCallback {
        /**
         * Receives true when the permissions were already granted or the library reports no denied
         * permission. Receives false for a null activity, a stored permanent denial, or any denied
         * permission in the result.
         */
        fun onGranted(grant: Boolean)
    }
}
