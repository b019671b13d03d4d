/*
 * Bottom sheet that newInstance builds from a Bundle and inflates with data binding. onCreateView
 * reads each figure straight from the arguments and sets it as text, so nothing is computed here.
 */
package com.ats.hospital.presenter.ui.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.ats.hospital.R
import com.ats.hospital.databinding.BottomSheetHealthTrackerResultBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Shows the five figures HealthTrackerFragment computed, under the keys it writes. */
class HealthTrackerResultsBottomSheets : BottomSheetDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): HealthTrackerResultsBottomSheets {
            return HealthTrackerResultsBottomSheets().apply {
                arguments = bundle
            }
        }
    }

    lateinit var binding: BottomSheetHealthTrackerResultBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_health_tracker_result, container, false)
        // requireArguments throws IllegalStateException if newInstance was bypassed. A missing key
        // reads as 0 or 0.0 instead.
        val args = requireArguments()
        binding.tvBodyFatIndex.text = args.getInt("KEY_HEALTH_BODY_FAT_INDEX").toString()
        binding.tvCaloryIntake.text = args.getInt("KEY_HEALTH_CALORIE_INTAKE").toString()
        binding.tvBmr.text = args.getInt("KEY_HEALTH_BMR").toString()
        // Water intake alone is a Double, so it shows with a decimal, such as 2.5, while the Int
        // figures show as whole numbers, such as 70.
        binding.tvWaterIntake.text = args.getDouble("KEY_HEALTH_WATER_INTAKE").toString()
        binding.tvBodyWeight.text = args.getInt("KEY_HEALTH_IDEAL_BODY_WEIGHT").toString()
        return binding.root
    }
}
