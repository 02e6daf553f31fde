/*
 * Native side of com.calrofen.algorithm.SGFilterNative: Savitzky-Golay smoothing of new sensor
 * readings, and the least-squares line that gives the glucose trend.
 */
#include <jni.h>
#include <stdlib.h>
#include <math.h>

/* Base readings that precede the first new one. */
#define BASE 6
/* Each new value is smoothed over itself and the BASE readings before it. */
#define WINDOW (BASE + 1)

/*
 * Least-squares line through (x[i], y[i]). Writes slope and intercept; returns 0 when the x
 * values don't spread (fewer than two distinct points).
 */
static int linregress(const double *x, const double *y, int n, double *slope, double *intercept) {
    double sx = 0, sy = 0, sxx = 0, sxy = 0;
    for (int i = 0; i < n; i++) {
        sx += x[i];
        sy += y[i];
        sxx += x[i] * x[i];
        sxy += x[i] * y[i];
    }
    double d = n * sxx - sx * sx;
    if (n < 2 || d == 0) {
        return 0;
    }
    *slope = (n * sxy - sx * sy) / d;
    *intercept = (sy - *slope * sx) / n;
    return 1;
}

/*
 * Savitzky-Golay value at the newest point of a window: the quadratic fitted by least squares to
 * the WINDOW points (x = -WINDOW+1 .. 0), evaluated at x = 0, which is its constant term.
 */
static double sg_newest(const double *w) {
    /* Normal equations for y = a + b x + c x^2. */
    double s[5] = {0, 0, 0, 0, 0}, t[3] = {0, 0, 0};
    for (int i = 0; i < WINDOW; i++) {
        double x = i - (WINDOW - 1), p = 1;
        for (int k = 0; k < 5; k++) {
            s[k] += p;
            if (k < 3) {
                t[k] += p * w[i];
            }
            p *= x;
        }
    }
    double m[3][4] = {{s[0], s[1], s[2], t[0]}, {s[1], s[2], s[3], t[1]}, {s[2], s[3], s[4], t[2]}};
    /* Gaussian elimination; the matrix is positive definite for WINDOW >= 3. */
    for (int c = 0; c < 3; c++) {
        for (int r = c + 1; r < 3; r++) {
            double f = m[r][c] / m[c][c];
            for (int k = c; k < 4; k++) {
                m[r][k] -= f * m[c][k];
            }
        }
    }
    double coef[3];
    for (int r = 2; r >= 0; r--) {
        double v = m[r][3];
        for (int k = r + 1; k < 3; k++) {
            v -= m[r][k] * coef[k];
        }
        coef[r] = v / m[r][r];
    }
    return coef[0];
}

/*
 * Processed values of the new readings (data), in their order. Each one is the Savitzky-Golay
 * smoothing of its original value over the window of readings before it (the BASE originals in
 * prev, then the new ones), scaled by the calibration ratio CR and shifted by the numeric
 * addition (none when empty or not a number). vfs and vfs_lt, the last processed base value and
 * its index, stand for the base when prev is short: missing base values repeat vfs.
 */
JNIEXPORT jdoubleArray JNICALL Java_com_calrofen_algorithm_SGFilterNative_nativeFilter(
        JNIEnv *env, jclass cls, jdoubleArray data, jdoubleArray prev, jdouble vfs, jdouble CR,
        jint vfs_lt, jstring addition) {
    (void) cls;
    (void) vfs_lt;
    jsize n = (*env)->GetArrayLength(env, data);
    jsize np = prev != NULL ? (*env)->GetArrayLength(env, prev) : 0;
    double offset = 0;
    if (addition != NULL) {
        const char *a = (*env)->GetStringUTFChars(env, addition, NULL);
        char *end;
        double v = strtod(a, &end);
        if (end != a && isfinite(v)) {
            offset = v;
        }
        (*env)->ReleaseStringUTFChars(env, addition, a);
    }
    double *series = malloc(sizeof(double) * (BASE + n));
    jdouble *d = (*env)->GetDoubleArrayElements(env, data, NULL);
    jdouble *p = np > 0 ? (*env)->GetDoubleArrayElements(env, prev, NULL) : NULL;
    for (int i = 0; i < BASE; i++) {
        int j = np - BASE + i;
        series[i] = j >= 0 ? p[j] : vfs;
    }
    for (int i = 0; i < n; i++) {
        series[BASE + i] = d[i];
    }
    jdoubleArray out = (*env)->NewDoubleArray(env, n);
    double *result = malloc(sizeof(double) * (n > 0 ? n : 1));
    for (int i = 0; i < n; i++) {
        result[i] = sg_newest(series + i) * CR + offset;
    }
    (*env)->SetDoubleArrayRegion(env, out, 0, n, result);
    free(result);
    free(series);
    (*env)->ReleaseDoubleArrayElements(env, data, d, JNI_ABORT);
    if (p != NULL) {
        (*env)->ReleaseDoubleArrayElements(env, prev, p, JNI_ABORT);
    }
    return out;
}

/* {slope, intercept} of the least-squares line through the first n points; NaNs when it has none. */
JNIEXPORT jdoubleArray JNICALL Java_com_calrofen_algorithm_SGFilterNative_nativeLinregress(
        JNIEnv *env, jclass cls, jdoubleArray x, jdoubleArray y, jint n) {
    (void) cls;
    jdouble *xs = (*env)->GetDoubleArrayElements(env, x, NULL);
    jdouble *ys = (*env)->GetDoubleArrayElements(env, y, NULL);
    double r[2] = {NAN, NAN};
    linregress(xs, ys, n, &r[0], &r[1]);
    (*env)->ReleaseDoubleArrayElements(env, x, xs, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, y, ys, JNI_ABORT);
    jdoubleArray out = (*env)->NewDoubleArray(env, 2);
    (*env)->SetDoubleArrayRegion(env, out, 0, 2, r);
    return out;
}
