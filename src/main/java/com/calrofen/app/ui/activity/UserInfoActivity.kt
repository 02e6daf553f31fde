/*
 * Shows the signed-in user's profile as a column of tappable rows and saves every edit to the
 * server right away. initView binds the rows and sets up the image picker. initData loads the
 * cached UserEntity into userInfo and draws it, and initListener wires each row to an editor: a
 * text-input activity, a photo dialog or a wheel picker. Each editor writes into the shared
 * userInfo object or into a row's text, then calls uploadUserInfo. That method checks the
 * diagnosis date, posts all fields, caches the reply and redraws the rows, so the lateinit rows
 * must already be assigned before any of this runs.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.Listener.OnSelectPhotoListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.SelectPhotoDialog
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.activity.InputSingleMessageActivity
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.ImagePickerUtils
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import app.bloodsugar.AppCommonUtil
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class UserInfoActivity : BaseActivity() {
    private var imagePickerUtils: ImagePickerUtils? = null
    private lateinit var userInfo: UserEntity

    /**
     * These three values tag which text field the input activity edits. The value goes out as the
     * "type" extra and comes back in the result, so the callback knows which field to update.
     */
    private var typeNickname = 0
    private val typeFirstName = 1
    private val typeLastName = 2

    private lateinit var lineCountry: OptionNameValueArrowView
    private lateinit var lineAvatar: OptionNameValueArrowView
    private lateinit var lineNickname: OptionNameValueArrowView
    private lateinit var lineFirstName: OptionNameValueArrowView
    private lateinit var lineLastName: OptionNameValueArrowView
    private lateinit var lineEmail: OptionNameValueArrowView
    private lateinit var lineGender: OptionNameValueArrowView
    private lateinit var lineBirthday: OptionNameValueArrowView
    private lateinit var lineHeight: OptionNameValueArrowView
    private lateinit var lineWeight: OptionNameValueArrowView
    private lateinit var lineDiabetesType: OptionNameValueArrowView
    private lateinit var lineDiabetesTime: OptionNameValueArrowView

    override fun getContentView(): Int {
        return com.calrofen.app.R.layout.activity_user_info
    }

    /**
     * Only result code 11001 with non-null data is handled. A missing "message" extra becomes an
     * empty string, and a missing "type" falls back to 0, the nickname case. The row is updated
     * before uploadUserInfo because the upload reads nickname and both names from the rows, not
     * from userInfo.
     */
    private val singleMessageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == 11001) {
            val data = it.data
            if (data != null) {
                val message = data.getStringExtra("message") ?: ""
                val type = data.getIntExtra("type", 0)
                if (type == typeNickname) {
                    userInfo.nickname = message
                    lineNickname.setValue(message)
                }else if (type == typeFirstName) {
                    userInfo.first_name = message
                    lineFirstName.setValue(message)
                }else if (type == typeLastName) {
                    userInfo.last_name = message
                    lineLastName.setValue(message)
                }
                uploadUserInfo()
            }
        }
    }

    override fun initData() {
        super.initData()
        // userInfo is the working copy that every editor mutates; it is read from the cache only
        // here.
        userInfo = CommonCacheManager.getUserInfoValue()
        bindUserInfoToViews()
    }

    override fun initListener() {
        super.initListener()
        lineAvatar.setOnClickListener {
            showPhotoDialog()
        }
        lineNickname.setOnClickListener {
            launchSingleMessageInput(typeNickname)
        }
        lineFirstName.setOnClickListener {
            launchSingleMessageInput(typeFirstName)
        }
        lineLastName.setOnClickListener {
            launchSingleMessageInput(typeLastName)
        }
        lineGender.setOnClickListener {
            showGenderPicker()
        }
        lineBirthday.setOnClickListener {
            showBirthdayPicker()
        }
        lineHeight.setOnClickListener {
            showHeightPicker()
        }
        lineWeight.setOnClickListener {
            showWeightPicker()
        }
        lineDiabetesType.setOnClickListener {
            showDiabetesTypePicker()
        }
        lineDiabetesTime.setOnClickListener {
            showDiabetesTimePicker()
        }
    }

    override fun initView() {
        super.initView()
        setTitleName(R.string.user_info_title)
        lineCountry = findViewById(com.calrofen.app.R.id.lineOption10)
        lineAvatar = findViewById(com.calrofen.app.R.id.lineOption1)
        lineNickname = findViewById(com.calrofen.app.R.id.lineOption2)
        lineFirstName = findViewById(com.calrofen.app.R.id.lineOption11)
        lineLastName = findViewById(com.calrofen.app.R.id.lineOption12)
        lineEmail = findViewById(com.calrofen.app.R.id.lineOption3)
        lineGender = findViewById(com.calrofen.app.R.id.lineOption4)
        lineBirthday = findViewById(com.calrofen.app.R.id.lineOption5)
        lineHeight = findViewById(com.calrofen.app.R.id.lineOption6)
        lineWeight = findViewById(com.calrofen.app.R.id.lineOption7)
        lineDiabetesType = findViewById(com.calrofen.app.R.id.lineOption8)
        lineDiabetesTime = findViewById(com.calrofen.app.R.id.lineOption9)

        setupImagePicker()
    }

    private fun bindUserInfoToViews() {
        // A non-empty avatar URL is shown as the icon; a null or empty one falls back to
        // headNormal.
        if (userInfo.avatar?.isNotEmpty() == true) {
            lineAvatar.setIconUrl(userInfo.avatar)
        } else {
            lineAvatar.setIconHead(userInfo.headNormal)
        }
        lineNickname.setValue(userInfo.nickname)
        lineFirstName.setValue(userInfo.first_name)
        lineLastName.setValue(userInfo.last_name)
        lineEmail.setValue(userInfo.email)
        // sex and suffer_type are stored 1-based, with 0 meaning unset. The array index is the
        // value minus one, and 0 also maps to the first entry: sex 2 gives index 1, and sex 0
        // gives index 0.
        lineGender.setValue(listOf(*resources.getStringArray(R.array.dataSex))[if (userInfo.sex == 0) 0 else userInfo.sex-1])
        // birthday and suffer_time are kept in seconds, so they are multiplied by 1000 into
        // milliseconds for formatting; the date pickers divide by 1000 when saving.
        lineBirthday.setValue(TimeUtil.formatYMD(userInfo.birthday*1000))
        lineHeight.setValue(userInfo.height)
        lineWeight.setValue(userInfo.weight)
        lineDiabetesType.setValue(listOf(*resources.getStringArray(R.array.data_blood_sugar_diabetes_type1))[if (userInfo.suffer_type == 0) 0 else userInfo.suffer_type-1])
        // suffer_type 1 hides the diagnosis-date row and calls setHideFgx(true) on the type row.
        // Every other value, 0 included, shows the date row.
        if (userInfo.suffer_type == 1) {
            lineDiabetesTime.visibility = View.GONE
            lineDiabetesType.setHideFgx(true)
        }else{
            lineDiabetesTime.visibility = View.VISIBLE
            lineDiabetesType.setHideFgx(false)
        }
        // A zero suffer_time shows the "please select" prompt instead of a date.
        lineDiabetesTime.setValue(if (userInfo.suffer_time == 0L) getString(R.string.common_please_select) else TimeUtil.formatYMD(userInfo.suffer_time*1000))
        lineCountry.setValue(userInfo.country)
        // The country row is read-only here and is hidden when country is null or empty.
        lineCountry.visibility = if(userInfo.country?.isNotEmpty() == true) View.VISIBLE else View.GONE
    }

    private fun launchSingleMessageInput(type: Int) {
        // These defaults apply only if type matches none of the three constants: a last-name title
        // with the nickname text.
        var titleText = getString(R.string.common_last_name)
        var value = lineNickname.getValue()
        if (type == typeNickname) {
            titleText = getString(R.string.user_info_nick_name)
            value = lineNickname.getValue()
        }else if (type == typeFirstName) {
            titleText = getString(R.string.common_first_name)
            value = lineFirstName.getValue()
        }else if (type == typeLastName) {
            titleText = getString(R.string.common_last_name)
            value = lineLastName.getValue()
        }

        // The input activity receives the title, the current text, the type and a "num" extra of
        // 10. Its result returns through singleMessageLauncher.
        singleMessageLauncher.launch(Intent(
            this,
            InputSingleMessageActivity::class.java
        ).putExtra(
            "title",
            titleText
        ).putExtra("num", 10)
            .putExtra("message", value).putExtra("type", type))
    }

    private fun setupImagePicker() {
        // Camera and gallery both end in this callback, so every avatar choice goes through
        // uploadAvatar with the compressed file's path.
        imagePickerUtils = ImagePickerUtils(this)
        imagePickerUtils?.setCallback(object : ImagePickerUtils.Callback {
            override fun onSuccess(compressedImagePath: String) {
                uploadAvatar(compressedImagePath)
            }
        })
    }

    private fun showPhotoDialog() {
        SelectPhotoDialog(
            mContext,
            object : OnSelectPhotoListener {
                override fun onCamera() {
                    imagePickerUtils?.camera(
                        mContext
                    )
                }

                override fun onSelectPhoto() {
                    imagePickerUtils?.selectPhoto()
                }
            }).show()
    }

    private fun uploadAvatar(avatarPath: String) {
        // 使用 lifecycleScope 处理上传逻辑
        lifecycleScope.launch {
            // The file is uploaded first. Only a non-empty returned string becomes the avatar and
            // triggers the profile save; a null or empty reply shows a failure toast and leaves
            // userInfo.avatar as it was.
            val avatar = AppCommonUtil.uploadFile(File(avatarPath))
            if (avatar?.isNotEmpty() == true) {
                userInfo.avatar = avatar
                uploadUserInfo()
            }else {
                ToastUtil.showToast(R.string.common_fail)
            }
        }
    }

    private fun uploadUserInfo() {
        // Any diabetes type above 1 needs a diagnosis date. For example, picking the second type
        // sets suffer_type to 2; with suffer_time 0 nothing is sent. A toast is shown, and the
        // rebind reveals the date row with its prompt. userInfo keeps suffer_type 2, so picking a
        // date later calls this method again and the save goes through.
        if (userInfo.suffer_type > 1) {
            if (userInfo.suffer_time == 0L) {
                ToastUtil.showToast(R.string.user_info_please_select_diagnosed_time)
                bindUserInfoToViews()
                return
            }
        }
        val params = ApiManagerCommon.getCommonParams()
        // The names come from the row text, and the remaining fields come from userInfo. Numbers
        // become strings through concatenation, a null avatar, height or weight is sent as an
        // empty string, and bs_unit is added only when it is non-null.
        params["nickname"] = lineNickname.getValue()
        params["first_name"] = lineFirstName.getValue()
        params["last_name"] = lineLastName.getValue()
        params["sex"] = "" + userInfo.sex
        params["birthday"] = "" + userInfo.birthday
        params["avatar"] = userInfo.avatar ?: ""
        params["height"] = userInfo.height ?: ""
        params["weight"] = userInfo.weight ?: ""
        params["suffer_type"] = "" + userInfo.suffer_type
        params["suffer_time"] = "" + userInfo.suffer_time
        userInfo.bs_unit?.let { params["bs_unit"] = it }

        // The loading indicator shows before the request starts. stopLoading runs after the
        // request returns, whether or not the result is null.
        startLoading()
        lifecycleScope.launch {
            val result = RetrofitManager.requestKotlin<UserEntity> {
                ApiServiceHolder.service.updateInfo(params)
            }
            // A null result leaves the cache unchanged. Otherwise the returned entity is cached
            // and the rows are redrawn from userInfo.
            if (result != null) {
                CommonCacheManager.setUserInfo(result)
                bindUserInfoToViews()
            }
            stopLoading()
        }
    }

    private fun showGenderPicker() {
        val types = listOf(*resources.getStringArray(R.array.dataSex))
        // The preselection comes from the cached sex, while confirming writes options1+1 into
        // userInfo.sex, so the first entry saves 1.
        val sex = CommonCacheManager.getUserInfoValue().sex
        val optionsPickerView: OptionsPickerBuilder = OptionsPickerBuilder(
            mContext
        ) { options1: Int, option2: Int, options3: Int, v: View? ->
            userInfo.sex = options1+1
            uploadUserInfo()
        }
        AppCommonUtil.showPickerDialog(optionsPickerView, mContext)
        val pvOptions: OptionsPickerView<String> = optionsPickerView.build()
        pvOptions.setPicker(types, null, null)
        pvOptions.setSelectOptions(if (sex == 0) 0 else sex-1)
        pvOptions.show()
    }

    private fun showDiabetesTypePicker() {
        val types = listOf(*resources.getStringArray(R.array.data_blood_sugar_diabetes_type1))
        val diabetesType = userInfo.suffer_type
        val optionsPickerView: OptionsPickerBuilder = OptionsPickerBuilder(
            mContext
        ) { options1: Int, option2: Int, options3: Int, v: View? ->
            userInfo.suffer_type = options1+1
            uploadUserInfo()
        }
        AppCommonUtil.showPickerDialog(optionsPickerView, mContext)
        val pvOptions: OptionsPickerView<String> = optionsPickerView.build()
        pvOptions.setPicker(types, null, null)
        pvOptions.setSelectOptions(if (diabetesType == 0) 0 else diabetesType-1)
        pvOptions.show()
    }

    private fun showDiabetesTimePicker() {
        val optionsPickerView: TimePickerBuilder = TimePickerBuilder(
            mContext
        ) { date: Date?, v: View? ->
            userInfo.suffer_time = date!!.time / 1000
            uploadUserInfo()
        }
        AppCommonUtil.showDatePickerDialog(optionsPickerView, mContext)
        // Only the year, month and day columns are shown; the time columns are turned off.
        optionsPickerView.setType(booleanArrayOf(true, true, true, false, false, false))
        val pvTime: TimePickerView = optionsPickerView.build()
        val calendar = Calendar.getInstance()
        var value = System.currentTimeMillis()
        // The picker opens on the stored diagnosis date, or on the current time when none is set.
        if (userInfo.suffer_time > 0) {
            value = userInfo.suffer_time * 1000
        }
        calendar.time = Date(value)
        pvTime.setDate(calendar)
        pvTime.show()
    }

    private fun showBirthdayPicker() {
        // The birthday picker starts from the row's displayed text, parsed back to milliseconds.
        // An empty row leaves the picker on its own default date.
        val value = lineBirthday.getValue()
        val optionsPickerView: TimePickerBuilder = TimePickerBuilder(
            mContext
        ) { date: Date?, v: View? ->
            userInfo.birthday = date!!.time / 1000
            uploadUserInfo()
        }
        AppCommonUtil.showDatePickerDialog(optionsPickerView, mContext)
        optionsPickerView.setType(booleanArrayOf(true, true, true, false, false, false))
        val pvTime: TimePickerView = optionsPickerView.build()
        if (value.isNotEmpty()) {
            val calendar = Calendar.getInstance()
            calendar.time = Date(TimeUtil.getTimeFromStringYMD(value, true))
            pvTime.setDate(calendar)
        }
        pvTime.show()
    }

    private fun showHeightPicker() {
        val height = lineHeight.getValue()
        val types: MutableList<String> = ArrayList<String>()
        // The height choices run from 60 to 199, giving 140 entries; the list index of each entry
        // is the value minus 60.
        for (i in 60 until 200) {
            types.add(i.toString())
        }
        // indexOf needs an exact string match. "175" gives index 115, while an empty or
        // out-of-range value gives -1, which preselects the first entry, "60".
        val index = types.indexOf(height)
        val optionsPickerView: OptionsPickerBuilder = OptionsPickerBuilder(
            mContext
        ) { options1: Int, option2: Int, options3: Int, v: View? ->
            userInfo.height = types[options1]
            uploadUserInfo()
        }
        AppCommonUtil.showPickerDialog(optionsPickerView, mContext)
        val pvOptions: OptionsPickerView<String> = optionsPickerView.build()
        pvOptions.setPicker(types, null, null)
        pvOptions.setSelectOptions(if (index < 0) 0 else index)
        pvOptions.show()
    }

    private fun showWeightPicker() {
        val height = lineWeight.getValue()
        val types: MutableList<String> = ArrayList<String>()
        // The weight choices run from 30 to 199, giving 170 entries. The local named height holds
        // the weight row's text: "70" gives index 40, and no match falls back to "30".
        for (i in 30 until 200) {
            types.add(i.toString())
        }
        val index = types.indexOf(height)
        val optionsPickerView: OptionsPickerBuilder = OptionsPickerBuilder(
            mContext
        ) { options1: Int, option2: Int, options3: Int, v: View? ->
            userInfo.weight = types[options1]
            uploadUserInfo()
        }
        AppCommonUtil.showPickerDialog(optionsPickerView, mContext)
        val pvOptions: OptionsPickerView<String> = optionsPickerView.build()
        pvOptions.setPicker(types, null, null)
        pvOptions.setSelectOptions(if (index < 0) 0 else index)
        pvOptions.show()
    }
}
