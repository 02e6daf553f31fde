/*
 * Holds app-wide constants in nested objects: string action keys, each built by KeyUtil.join from
 * one shared prefix and a distinct suffix, and small integer codes for warning kinds, alert
 * delivery modes and account kinds.
 */
package com.calrofen.common.util

import keys.KeyUtil

object CommonConstant {

    object actiton {

        /**
         * Although declared var, it is read only while actiton initializes, and touching it at all
         * triggers that initialization, so reassigning it never changes the keys below.
         */
        var packageName = "com.calrofen.common"

        /**
         * Each key is computed once, in declaration order, on first access to actiton.
         */
        val closeAppActivity = KeyUtil.join(packageName, "closeAppActivity")//关闭全应用

        val closeLoginActivity = KeyUtil.join(packageName, "closeLoginActivity")//登录成功，关闭所有Activity

        val updateBloodSugarData = KeyUtil.join(packageName, "updateBloodSugarData")//血糖数据呈现

        val deviceBindSuccess = KeyUtil.join(packageName, "deviceBindSuccess")//绑定设备成功

        val deviceBindFail = KeyUtil.join(packageName, "deviceBindFail")//绑定设备失败

        val deviceBindResetScan = KeyUtil.join(packageName, "deviceBindResetScan")//重新扫描设备

        val updateFragmentIndex = KeyUtil.join(packageName, "updateFragmentIndex")//切换FragmentIndex

        val updateUserInfo = KeyUtil.join(packageName, "updateUserInfo")//更新用户个人信息

        val updateAlarmNum = KeyUtil.join(packageName, "updateAlarmNum")//更新报警个数

        val recreateActivity = KeyUtil.join(packageName, "recreateActivity")//切换语言重启页面

        val showBloodSugarWarnDialog = KeyUtil.join(packageName, "showBloodSugarWarnDialog")//展示血糖报警

        val updateBluetoothState = KeyUtil.join(packageName, "updateBluetoothState")//蓝牙状态改变

        val checkHomeWarnInfoShow = KeyUtil.join(packageName, "checkHomeWarnInfoShow")//检查首页报警

        val deleteAccount = KeyUtil.join(packageName, "deleteAccount")//账号删除

        val qrcodeScan = KeyUtil.join(packageName, "qrcodeScan")//二维码扫描
    }

    /**
     * Plain Int codes; 0 stands for every type, beside the specific kinds numbered 1 to 5.
     */
    object warnType {
        val typeAll = 0//全部类型
        val typeUrgentLow = 1//急低
        val typeLow = 2//低血糖
        val typeHigh = 3//高血糖
        val typeSignalLoss = 4//信号丢失
        val typeCGMPredict = 5//血糖预测
    }

    object warnAlertType {//报警提示方式
        val typeSound = 0
        val typeVibration = 1
        val typeAll = 2
    }

    object codeType {
        val typeUser = 1//无密码账号
        val typePassword = 2//有密码账号
    }
}
