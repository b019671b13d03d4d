package com.ats.hospital.utils

import android.content.Context
import com.ats.hospital.R
import kotlin.math.pow
import kotlin.math.roundToInt

/** Standard formulas; weight in kg, height in cm, age in years. */
object HealthTrackerUtils {
    /** Activity factors for the energy levels 0 (sedentary) to 4 (very active). */
    private val energyFactors = doubleArrayOf(1.2, 1.375, 1.55, 1.725, 1.9)

    fun getEnergyFactorLevel(level: Int): Double = energyFactors[level]

    fun getEnergyFactorLabel(context: Context, level: Int): CharSequence =
        context.resources.getStringArray(R.array.calculator_energy_factors)[level]

    fun getBMI(weight: Double, height: Double): Double = weight / (height / 100).pow(2)

    /** Mifflin-St Jeor equation. */
    fun getBMR(isMale: Boolean, weight: Double, height: Double, age: Double): Double =
        10 * weight + 6.25 * height - 5 * age + if (isMale) 5 else -161

    /** Calories a day: the BMR times the activity factor. */
    fun getCalorieIntake(isMale: Boolean, weight: Double, height: Double, age: Double, energyFactor: Double): Int =
        (getBMR(isMale, weight, height, age) * energyFactor).roundToInt()

    /** Liters a day: 33 ml per kg, to one decimal. */
    fun getWaterIntake(weight: Double): Double = (weight * 0.33).roundToInt() / 10.0

    /** Devine formula: 50 kg (men) or 45.5 kg (women) plus 2.3 kg per inch over 5 feet. */
    fun getIdealBodyWeight(isMale: Boolean, height: Double): Double =
        (if (isMale) 50.0 else 45.5) + 2.3 * (height / 2.54 - 60)
}
