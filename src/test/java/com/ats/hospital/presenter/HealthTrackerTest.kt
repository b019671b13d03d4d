/*
 * Sets the health tracker's inputs through its widgets, taps update and checks the five figures
 * the results sheet shows.
 */
package com.ats.hospital.presenter

import android.widget.TextView
import com.ats.hospital.AppRun
import com.ats.hospital.AppRun.screen
import com.ats.hospital.R
import com.ats.hospital.idle
import com.ats.hospital.presenter.ui.bottomsheets.HealthTrackerResultsBottomSheets
import com.ats.hospital.presenter.ui.fragments.general.HealthTrackerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthTrackerTest {
    @Test
    fun updateShowsTheFiguresInTheResultsSheet() {
        val activity = AppRun.open(AppRun.home(), R.string.health_tracker)
        val screen: HealthTrackerFragment = activity.screen()
        screen.binding.rbFemale.isChecked = true
        screen.binding.seekBarAge.progress = 40
        screen.binding.seekBarWight.progress = 60
        screen.binding.seekBarHeight.progress = 165
        screen.binding.seekBarEnergy.progress = 2
        assertEquals("Age: 40", screen.binding.tvAge.text.toString())
        assertEquals("Moderate: exercise 3-5 days a week", screen.binding.tvEnergy.text.toString())

        screen.binding.btnUpdate.performClick()
        idle()

        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<HealthTrackerResultsBottomSheets>().single()
        fun shown(id: Int) = sheet.requireView().findViewById<TextView>(id).text.toString()
        // The figures match HealthTrackerUtils for a woman of 40, 60 kg, 165 cm, level 2 (factor
        // 1.55): BMI 60/1.65² ≈ 22.0; BMR 600+1031.25−200−161 = 1270.25; calories 1270.25×1.55 ≈
        // 1969; water 19.8 rounds to 20, so 2.0; ideal 45.5+2.3×(64.96−60) ≈ 56.9, shown as 57.
        assertEquals("22", shown(R.id.tv_body_fat_index))
        assertEquals("1270", shown(R.id.tv_bmr))
        assertEquals("1969", shown(R.id.tv_calory_intake))
        assertEquals("2.0", shown(R.id.tv_water_intake))
        assertEquals("57", shown(R.id.tv_body_weight))
    }
}
