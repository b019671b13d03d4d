/*
 * Checks HealthTrackerUtils against worked values for a 30-year-old male of 70 kg and 175 cm. It
 * also checks the five activity factors for levels 0 to 4 and the labels for the lowest and
 * highest levels.
 */
package com.ats.hospital.utils

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthTrackerUtilsTest {
    @Test
    fun maleFormulas() {
        // 70 / 1.75² = 22.857.
        assertEquals(22.857, HealthTrackerUtils.getBMI(70.0, 175.0), 0.001)
        // 10×70 + 6.25×175 − 5×30 + 5 = 1648.75.
        assertEquals(1648.75, HealthTrackerUtils.getBMR(true, 70.0, 175.0, 30.0), 0.001)
        // 1648.75 × 1.9 (level 4) = 3132.625, which comes back rounded to 3133.
        assertEquals(3133, HealthTrackerUtils.getCalorieIntake(true, 70.0, 175.0, 30.0, HealthTrackerUtils.getEnergyFactorLevel(4)))
        assertEquals(2.3, HealthTrackerUtils.getWaterIntake(70.0), 0.0)
        // 175 cm is 68.9 inches; 50 + 2.3 × (68.9 − 60) ≈ 70.46.
        assertEquals(70.46, HealthTrackerUtils.getIdealBodyWeight(true, 175.0), 0.01)
    }

    @Test
    fun everyEnergyLevelHasItsFactorAndLabel() {
        assertEquals(listOf(1.2, 1.375, 1.55, 1.725, 1.9), (0..4).map { HealthTrackerUtils.getEnergyFactorLevel(it) })
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals("Sedentary: little or no exercise", HealthTrackerUtils.getEnergyFactorLabel(context, 0))
        assertEquals("Very active: hard exercise every day", HealthTrackerUtils.getEnergyFactorLabel(context, 4))
    }
}
