package com.calrofen.testing

import androidx.core.content.FileProvider

/**
 * FileProvider keeps each authority's roots in a static cache for the life of the process; under
 * Robolectric every test has its own files dir, so a test that shares a file drops the roots an
 * earlier test left behind.
 */
fun forgetShareRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
