/*
 * Holds one system-check row: name and message ints, a type from the companion codes 1 to 8, and
 * flags for normal status, authorization and an in-progress check.
 */
package com.calrofen.app.entity

class CheckSystemEntity(var name: Int, var message: Int, var type: Int) {

    companion object {
        //蓝牙开关
        val typeBluetoothSwitch = 1

        //定位开关
        val typeLocationSwitch = 2

        //定位权限
        val typeLocation = 3

        //后台定位权限
        val typeLocationBackground = 4

        //扫描权限
        val typeScan = 5

        //通知权限
        val typeNotify = 6

        //电池优化白名单
        val typeBattery = 7

        //网络
        val typeNetwork = 8
    }

    var normal = true
    var authorization = false
    var checking = false
}
