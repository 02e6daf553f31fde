package com.calrofen.common.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the app's own language (codes such as "en", "zh-CN", "ar") to a context.
 */
object LanguageUtil {

    fun getLocale(language: String): Locale = Locale.forLanguageTag(language)

    fun updateBaseContextLocale(context: Context, language: String): Context {
        val locale = getLocale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }
}
