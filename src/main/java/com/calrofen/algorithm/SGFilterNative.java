/*
 * JNI bindings for the filter and linear-regression routines that CgmTrendProcessor calls, backed
 * by the sgfilter library.
 */
package com.calrofen.algorithm;

abstract class SGFilterNative {

    static {
        // Runs once, when the class is initialized.
        System.loadLibrary("sgfilter");
    }

    public static native double[] nativeFilter(double[] data, double[] prev,
                                                double vfs, double CR, int vfs_lt, String addition);
    public static native double[] nativeLinregress(double[] x, double[] y, int n);

}
