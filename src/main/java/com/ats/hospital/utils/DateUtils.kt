package com.ats.hospital.utils

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    /** Reads date in the input pattern and writes it in the output pattern, in the app's locale. */
    fun changeDateFormatWithLocale(date: String, input: String, output: String): String =
        SimpleDateFormat(output, Locale.getDefault()).format(SimpleDateFormat(input, Locale.ENGLISH).parse(date)!!)
}
