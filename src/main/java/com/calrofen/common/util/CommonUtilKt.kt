/*
 * Returns the Activity only when a View's context is one directly; otherwise null.
 */
@file:JvmName("CommonUtilKt")

package com.calrofen.common.util

import android.app.Activity
import android.view.View

/**
 * 获取View的Activity
 * @receiver View
 * @return Activity?
 */
fun View.getActivity():Activity?{
    if (context is Activity) return context as Activity else return null
}
