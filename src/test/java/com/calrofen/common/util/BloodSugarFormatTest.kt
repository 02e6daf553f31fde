/*
 * Checks CommonUtil's glucose text in both units with plain JUnit. The unit is a shared setting,
 * so resetUnit puts mmol/L back after each test and the tests do not depend on their order.
 */
package com.calrofen.common.util

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The unit conversion and Lo/HI text that every glucose reading shown by the app goes through. */
class BloodSugarFormatTest {

    @After
    fun resetUnit() = CommonUtil.setBloodSugarUnitNormal(true)

    @Test
    fun mmolIsRoundedToOneDecimal() {
        // 5.55 rounds up to one decimal, giving 5.6.
        assertEquals("5.6", CommonUtil.getBloodSugarValueString(5.55f))
        assertEquals("mmol/L", CommonUtil.getBloodSugarUnit())
    }

    @Test
    fun mgIsEighteenTimesMmolWithoutDecimals() {
        CommonUtil.setBloodSugarUnitNormal(false)
        // 5.55 × 18 = 99.9, shown without decimals as 100.
        assertEquals("100", CommonUtil.getBloodSugarValueString(5.55f))
        assertEquals("mg/dL", CommonUtil.getBloodSugarUnit())
        // 99 ÷ 18 = 5.5 exactly, so a zero delta is enough.
        assertEquals(5.5f, CommonUtil.getBloodSugarValueMGFromMMOL("99"), 0f)
    }

    @Test
    fun rangeTextAtTheLimitsInEitherUnit() {
        CommonUtil.setBloodSugarUnitNormal(false)
        // With the range flag, 2.2 × 18 = 39.6 shows Lo while 2.3 × 18 = 41.4 shows 41. 25 × 18 =
        // 450 shows HI with the flag and 450 without it.
        assertEquals("Lo", CommonUtil.getBloodSugarValueString(2.2f, true))
        assertEquals("41", CommonUtil.getBloodSugarValueString(2.3f, true))
        assertEquals("HI", CommonUtil.getBloodSugarValueString(25f, true))
        assertEquals("450", CommonUtil.getBloodSugarValueString(25f))
        // A null value gives an empty string, while the string "--" passes through unchanged.
        assertEquals("", CommonUtil.getBloodSugarValueString(null as Float?, true))
        assertEquals("--", CommonUtil.getBloodSugarValueString("--", true))
    }
}
