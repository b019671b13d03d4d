/*
 * Collects sex, age, weight, height and an activity level from a radio button and four seek bars,
 * keeps the label beside each bar in step with its value, and on the update button passes the raw
 * values to HealthTrackerUtils and shows the results in a HealthTrackerResultsBottomSheets. initUI
 * runs once the view exists: it selects male as the default, writes every label from each bar's
 * starting progress, and then attaches the listeners. Nothing is stored between taps, so each tap
 * reads the current widget state again.
 */
package com.ats.hospital.presenter.ui.fragments.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.ats.hospital.R
import com.ats.hospital.databinding.FragmentHealthTrackerBinding
import com.ats.hospital.presenter.ui.activities.MainActivity
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.presenter.ui.bottomsheets.HealthTrackerResultsBottomSheets
import com.ats.hospital.presenter.ui.fragments.BaseFragment
import com.ats.hospital.utils.HealthTrackerUtils
import kotlin.math.roundToInt

class HealthTrackerFragment : BaseFragment() {
    /**
     * Assigned in onCreateView, and every other method reads it, so none of them may run before
     * the view is inflated.
     */
    lateinit var binding: FragmentHealthTrackerBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_health_tracker, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    override fun onResume() {
        super.onResume()
        // Only these two host activities get the title and back button, and any other host is left
        // unchanged.
        when (activity) {
            is SharedActivity -> {
                (activity as SharedActivity).setTitle(getString(R.string.health_tracker))
                (activity as SharedActivity).showBackButton(true)
            }
            is MainActivity -> {
                (activity as MainActivity).setTitle(getString(R.string.health_tracker))
                (activity as MainActivity).showBackButton(true)
            }
        }
    }

    private fun initUI() {
        binding.rbMale.isChecked = true
        // The seek bar listeners fire only when progress changes, so the starting labels have to
        // be written here directly.
        setAgeText(binding.seekBarAge.progress)
        setWeightText(binding.seekBarWight.progress)
        setHeightText(binding.seekBarHeight.progress)
        setEnergyText(binding.seekBarEnergy.progress)
        binding.seekBarAge.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setAgeText(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        binding.seekBarWight.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setWeightText(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        binding.seekBarHeight.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setHeightText(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        binding.seekBarEnergy.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setEnergyText(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        binding.btnUpdate.setOnClickListener {
            // The results sheet is shown only when fragmentManager is non-null, and otherwise the
            // tap does nothing.
            fragmentManager?.let {
                val isMale = binding.rbMale.isChecked
                // Progress values are used as they are, so a weight bar at 70 means 70 in the unit
                // its label shows; they are converted to Double for the utility methods.
                val age = binding.seekBarAge.progress.toDouble()
                val weight = binding.seekBarWight.progress.toDouble()
                val height = binding.seekBarHeight.progress.toDouble()
                // The energy bar's position is turned into a factor by HealthTrackerUtils, and
                // setEnergyText turns that same position into its label.
                val energyFactor = HealthTrackerUtils.getEnergyFactorLevel(binding.seekBarEnergy.progress)
                // BMI, BMR and ideal body weight are rounded to Int here, but calorie and water
                // intake go into the bundle in whatever type their methods return, so the sheet
                // must read each key with a matching type.
                val htbs: HealthTrackerResultsBottomSheets = HealthTrackerResultsBottomSheets.newInstance(
                    bundleOf(
                        Pair("KEY_HEALTH_BODY_FAT_INDEX", HealthTrackerUtils.getBMI(weight, height).roundToInt()),
                        Pair("KEY_HEALTH_CALORIE_INTAKE", HealthTrackerUtils.getCalorieIntake(isMale, weight, height, age, energyFactor)),
                        Pair("KEY_HEALTH_BMR", HealthTrackerUtils.getBMR(isMale, weight, height, age).roundToInt()),
                        Pair("KEY_HEALTH_WATER_INTAKE", HealthTrackerUtils.getWaterIntake(weight)),
                        Pair("KEY_HEALTH_IDEAL_BODY_WEIGHT", HealthTrackerUtils.getIdealBodyWeight(isMale, height).roundToInt()),
                    )
                )
                // Uses the sheet's own tag as the fragment transaction tag.
                htbs.show(it, htbs.tag)
            }
        }
    }

    fun setAgeText(progress: Int) {
        // The label is the localized prefix, a space and the raw progress, so progress 35 gives
        // the health_age text followed by " 35".
        binding.tvAge.text = "${getString(R.string.health_age)} $progress"
    }

    fun setWeightText(progress: Int) {
        binding.tvWeight.text = "${getString(R.string.health_weight)} $progress ${getString(R.string.weight_unit)}"
    }

    fun setHeightText(progress: Int) {
        binding.tvHeight.text = "${getString(R.string.health_height)} $progress ${getString(R.string.height_unit)}"
    }

    fun setEnergyText(progress: Int) {
        // Unlike the other labels, the energy text comes entirely from HealthTrackerUtils and
        // needs a Context, so this must run while the fragment is attached.
        binding.tvEnergy.text = HealthTrackerUtils.getEnergyFactorLabel(requireContext(), progress)
    }
}
