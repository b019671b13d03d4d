package com.ats.hospital.utils

object GeneralUtils {
    /**
     * The doctor's photo on the server. The photo is found by its file name alone; a doctor without
     * one gets "", which fails to load, so the row shows its failure art.
     */
    fun getDoctorImage(@Suppress("UNUSED_PARAMETER") code: String?, image: String?): String =
        if (image.isNullOrBlank()) "" else DataHelper.serverRoot + "FileViewerServlet?filePath=" + image
}
