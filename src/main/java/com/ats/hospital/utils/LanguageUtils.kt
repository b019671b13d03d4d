package com.ats.hospital.utils

import com.ats.hospital.App

object LanguageUtils {
    /** True unless the app runs in Arabic. */
    fun isEng(): Boolean = App.appContext.resources.configuration.locales[0].language != "ar"
}
