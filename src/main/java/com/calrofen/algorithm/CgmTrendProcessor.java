/*
 * Fills in processedBloodSugar and trend for newly received CGM readings. Both lists are sorted by
 * timeOffset, then split into a six-entry base window and the pending readings. The base's
 * original values, plus the last base entry's processed value and timeOffset, go to
 * SGFilterNative.nativeFilter, whose output becomes the pending readings' processed values. A
 * rolling window of the last four processed values then feeds nativeLinregress to pick each
 * reading's trend code. With too little data, the readings come back with trend 1 and no
 * filtering.
 */
package com.calrofen.algorithm;

import com.calrofen.blehealth.entity.CgmBloodSugar;

import app.blebind.BleSdkHost;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CgmTrendProcessor {
    /**
     * 对血糖数据进行处理并判断趋势
     *
     * @param listOfRecentData  最近数据：获取最新的有效历史数据，原始值和处理值都有
     * @param listOfCurrentData 当前数据：需要处理的新数据，只有原始值
     */
    public static List<CgmBloodSugar> smoothAndTrend(ArrayList<CgmBloodSugar> listOfCurrentData, List<CgmBloodSugar> listOfRecentData, float CR, String addition, int interval) {
        // Empty input returns the same list, with no sorting or logging.
        if (listOfCurrentData.isEmpty()) {
            return listOfCurrentData;
        }
        // Size before the split; it is compared later to work out how many current readings were
        // pulled into the base window.
        int dataSize = listOfCurrentData.size();
        // Both sorts reorder the caller's lists in place, ascending by timeOffset.
        Collections.sort(listOfCurrentData, Comparator.comparing(new TimeOffsetKeyExtractor(0)));
        Collections.sort(listOfRecentData, Comparator.comparing(new TimeOffsetKeyExtractor(0)));
        if (!listOfRecentData.isEmpty()) {
            BleSdkHost.getInstance().log("历史数据的序号：" + listOfRecentData.get(0).timeOffset + " 截止：" + listOfRecentData.get(listOfRecentData.size() - 1).timeOffset);
        }
        if (!listOfCurrentData.isEmpty()) {
            BleSdkHost.getInstance().log("待计算数据的序号：" + listOfCurrentData.get(0).timeOffset + " 截止：" + listOfCurrentData.get(listOfCurrentData.size() - 1).timeOffset);
        }
        ArrayList<CgmBloodSugar> baseData = new ArrayList<>();
        ArrayList<CgmBloodSugar> pendingData = new ArrayList<>();
        // With fewer than six recent readings, early current readings (timeOffset at most 6) top
        // the base up to six, and the rest are pending. Example: three recent readings and current
        // offsets 4 to 8 put 4, 5 and 6 in the base and leave 7 and 8 pending.
        if (listOfRecentData.size() < 6) {
            baseData.addAll(listOfRecentData);
            for (CgmBloodSugar cgmBloodSugar : listOfCurrentData) {
                if (cgmBloodSugar.timeOffset <= 6 && baseData.size() < 6) {
                    baseData.add(cgmBloodSugar);
                } else {
                    pendingData.add(cgmBloodSugar);
                }
            }
        } else {
            // Here the base takes every recent reading, so with more than six the size check below
            // fails and the fallback path runs.
            baseData.addAll(listOfRecentData);
            pendingData.addAll(listOfCurrentData);
        }
        // Filtering needs at least one pending reading and a base of exactly six.
        if (!pendingData.isEmpty() && baseData.size() == 6) {
            double[] pendingOriginal = new double[pendingData.size()];
            double[] baseOriginal = new double[6];
            ArrayList<Double> recentProcessed = new ArrayList<>();
            // The last base entry's processed value and timeOffset seed the filter.
            double processedBloodSugar = (double) baseData.get(baseData.size() - 1).processedBloodSugar;
            int timeOffset = baseData.get(baseData.size() - 1).timeOffset;
            StringBuffer pendingLog = new StringBuffer();
            StringBuffer baseLog = new StringBuffer();
            StringBuffer processedLog = new StringBuffer();
            for (int i = 0; i < baseData.size(); i++) {
                baseOriginal[i] = (double) baseData.get(i).originalBloodSugar;
                double processed = (double) baseData.get(i).processedBloodSugar;
                // Keeps only the newest four processed values; after this loop it holds those of
                // the last four base entries.
                if (recentProcessed.size() >= 4) {
                    recentProcessed.remove(0);
                }
                recentProcessed.add(Double.valueOf(processed));
                baseLog.append(baseData.get(i).originalBloodSugar);
                baseLog.append(",");
            }
            for (int i = 0; i < pendingData.size(); i++) {
                pendingOriginal[i] = (double) pendingData.get(i).originalBloodSugar;
                pendingLog.append(pendingData.get(i).originalBloodSugar);
                pendingLog.append(",");
            }
            // The result is indexed against pendingData below, so it must not be longer than
            // pendingData.
            double[] filteredValues = SGFilterNative.nativeFilter(pendingOriginal, baseOriginal, processedBloodSugar, (double) CR, timeOffset, addition);
            for (int i = 0; i < filteredValues.length; i++) {
                // Rounds to two decimals, half up, then clamps to 2.2 to 25; for example, 3.456
                // becomes 3.46 and 1.9 becomes 2.2.
                float floatValue = new BigDecimal((float) filteredValues[i]).setScale(2, RoundingMode.HALF_UP).floatValue();
                if (floatValue < 2.2f ) {
                    floatValue = 2.2f;
                } else if (floatValue > 25f) {
                    floatValue = 25f;
                }
                pendingData.get(i).processedBloodSugar = floatValue;
                processedLog.append(pendingData.get(i).processedBloodSugar);
                processedLog.append(",");
                double processed = (double) pendingData.get(i).processedBloodSugar;
                if (recentProcessed.size() >= 4) {
                    recentProcessed.remove(0);
                }
                recentProcessed.add(Double.valueOf(processed));
                // The trend comes from the slope over the last four processed values, all of which must be in range.
                int trend = 1;
                if (recentProcessed.size() >= 4) {
                    boolean inRange = true;
                    for (Double value : recentProcessed) {
                        double doubleValue = value.doubleValue();
                        // 2.200000047683716 is the float 2.2f widened to double, so a value
                        // clamped to 2.2f still counts as in range.
                        if (doubleValue < 2.200000047683716d || doubleValue > 25) {
                            inRange = false;
                            break;
                        }
                    }
                    if (inRange) {
                        // The slope per sample is divided by interval/60. Example: values 5.0,
                        // 5.2, 5.4 and 5.6 give a slope of 0.2. With interval 180 the scale is 3,
                        // the scaled slope is about 0.067, and the trend is 5.
                        double intervalScale = ((double) interval) / 60.0d;
                        int size = recentProcessed.size();
                        double[] xs = new double[size];
                        double[] ys = new double[size];
                        for (int j = 0; j < size; j++) {
                            xs[j] = (double) j;
                            ys[j] = recentProcessed.get(j).doubleValue();
                        }
                        // Element 0 of the result is taken as the slope; a null or short result
                        // leaves the trend at 1.
                        double[] regression = SGFilterNative.nativeLinregress(xs, ys, size);
                        if (regression == null || regression.length < 2) {
                            BleSdkHost.getInstance().log("趋势斜率计算失败");
                        } else {
                            double slope = regression[0];
                            BleSdkHost.getInstance().logDebug("计算斜率的数据个数：" + recentProcessed.size());
                            BleSdkHost.getInstance().logDebug("计算斜率的结果：" + slope);
                            if (!Double.isNaN(slope) && !Double.isInfinite(slope)) {
                                double scaledSlope = slope / intervalScale;
                                // The thresholds give 15 above 0.11, 20 below -0.11, 5 from 0.06
                                // up, 10 from -0.06 down, and 1 otherwise. An interval of 0 makes
                                // the scale 0, so a nonzero slope becomes infinite and picks 15 or
                                // 20, while a zero slope gives NaN and stays at 1.
                                trend = scaledSlope > 0.11d ?  15 : scaledSlope < -0.11d ? 20 : scaledSlope >= 0.06d ?  5 : scaledSlope <= -0.06d ?  10 : 1;
                            }
                        }
                    }
                }
                pendingData.get(i).trend = trend;
            }
            BleSdkHost.getInstance().log("calibration：" + CR + " addition: " + addition);
            ArrayList<CgmBloodSugar> result = new ArrayList<>();
            // Current readings moved into the base were appended last, so they are its final
            // missingCount entries. They are returned first, with processed values and trend as
            // supplied, followed by the filtered pending readings. In the example above
            // missingCount is 3, giving offsets 4 to 8.
            if (pendingData.size() != dataSize) {
                int missingCount = dataSize - pendingData.size();
                if (missingCount > baseData.size()) {
                    return new ArrayList<>();
                }
                for (int i = baseData.size() - missingCount; i < baseData.size(); i++) {
                    result.add(baseData.get(i));
                }
            }
            result.addAll(pendingData);
            return result;
        }
        // Fallback: every current reading gets trend 1, and the sorted list is returned with its
        // processed values unchanged.
        for (CgmBloodSugar cgmBloodSugar : listOfCurrentData) {
            cgmBloodSugar.trend = 1;
        }
        BleSdkHost.getInstance().log("数据不足，无法调用算法，待计算数据：" + pendingData.size() + " 历史数据：" + baseData.size());
        return listOfCurrentData;
    }
}
