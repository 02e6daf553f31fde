/*
 * A raw Function that maps a CgmBloodSugar to its boxed timeOffset; it serves as the sort key for
 * ascending time order.
 */
package com.calrofen.algorithm;

import com.calrofen.blehealth.entity.CgmBloodSugar;

import java.util.function.Function;

public final class TimeOffsetKeyExtractor implements Function {
    public TimeOffsetKeyExtractor() {
    }

    // The argument is ignored.
    public TimeOffsetKeyExtractor(int i) {
    }

    /**
     * An argument of any other type throws ClassCastException.
     */
    public final Object apply(Object obj) {
        return Integer.valueOf(((CgmBloodSugar) obj).getTimeOffset());
    }
}
