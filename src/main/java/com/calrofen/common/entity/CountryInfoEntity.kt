/*
 * Holds per-country settings as strings; only flag may be null.
 */
package com.calrofen.common.entity

class CountryInfoEntity {

    var language_name = ""

    var code = ""

    var unit = ""

    var api_url = ""

    var term = ""

    var privacy = ""

    var flag: String? = null
}
