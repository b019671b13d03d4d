/*
 * Translates a timeline category code into the icon and label shown for it. Both methods cover the
 * same seven codes in a when, so a code added to one must be added to the other to keep icon and
 * name paired. Unknown codes fall back to the all icon and to an empty name.
 */
package com.ats.hospital.utils

import android.content.Context
import com.ats.hospital.R

object TimelineUtils {

    /**
     * Code 19 picks the medication icon while mapCategoryName gives it the pharmacy label; 110,
     * for example, yields the appointment icon and label.
     */
    fun mapCategoryImage(categoryCode: Int): Int {
        var categoryImage: Int = R.drawable.ic_timeline_all

        categoryImage = when (categoryCode) {
            0 -> {
                R.drawable.ic_timeline_all
            }
            19 -> {
                R.drawable.ic_timeline_medication
            }
            4 -> {
                R.drawable.ic_timeline_radiology
            }
            5 -> {
                R.drawable.ic_timeline_lab
            }
            109 -> {
                R.drawable.ic_timeline_medical_reports
            }
            110 -> {
                R.drawable.ic_timeline_appt
            }
            111 -> {
                R.drawable.ic_timeline_visits
            }
            else -> {
                R.drawable.ic_timeline_all
            }

        }
        return categoryImage
    }

    /**
     * Unlike the icon mapping, an unknown code returns an empty string instead of the all label.
     */
    fun mapCategoryName(context: Context, categoryCode: Int): String {
        var categoryName = ""

        categoryName = when (categoryCode) {
            0 -> {
                context.getString(R.string.timeline_all)
            }
            19 -> {
                context.getString(R.string.timeline_pharmacy)
            }
            4 -> {
                context.getString(R.string.timeline_rad)
            }
            5 -> {
                context.getString(R.string.timeline_lab)
            }
            109 -> {
                context.getString(R.string.timeline_medical_reports)
            }
            110 -> {
                context.getString(R.string.timeline_appointment)
            }
            111 -> {
                context.getString(R.string.timeline_visits)
            }
            else -> {
                ""
            }

        }
        return categoryName
    }
}
