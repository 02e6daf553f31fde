/*
 * Holds a device's name and nine further string codes, each of which defaults to an empty string.
 */
package com.calrofen.common.entity

class DeviceCodeEntity {
    var name: String = ""
    var k1: String = ""
    var b1: String = ""
    var t1: String = ""
    var kv: String = ""
    var bo: String = ""
    var tc: String = ""
    var e1: String = ""
    var k2: String = ""
    var addition: String = ""
}
