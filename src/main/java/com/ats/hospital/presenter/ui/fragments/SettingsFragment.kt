/*
 * Shows a settings screen where the user turns fingerprint login on or off for their own user
 * type. onCreateView inflates the layout with data binding and records whether the current user is
 * a doctor in isDoc. onViewCreated then runs initUI, which sets the activity title and back button
 * and loads the saved switch state. The switch changes only after a successful biometric check,
 * and the new state is saved under the same isDoc flag.
 */
package com.ats.hospital.presenter.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.ats.hospital.R
import com.ats.hospital.databinding.FragmentSettingsBinding
import com.ats.hospital.presenter.models.UserTypes
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.utils.BiometricUtils
import com.ats.hospital.utils.DataHelper
import me.li2.android.biometric.BiometricAuth

class SettingsFragment : BaseFragment() {


    lateinit var binding: FragmentSettingsBinding
    /**
     * Set in onCreateView before initUI runs, and picks which stored fingerprint setting is read
     * and written.
     */
    var isDoc: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_settings,
            container, false
        )
        // Uses the view's lifecycle rather than the fragment's for binding updates.
        binding.lifecycleOwner = viewLifecycleOwner

        isDoc = DataHelper.currentUserType == UserTypes.DOCTOR

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {

        (activity as SharedActivity).setTitle(getString(R.string.setting))
        (activity as SharedActivity).showBackButton(true)

        binding.swBiometric.isChecked = DataHelper.isFingerprintEnabled(isDoc)
        // The switch ignores direct taps, so its state can change only through the verified row
        // click below.
        binding.swBiometric.isClickable = false

        binding.lytFingerprint.setOnClickListener {
            BiometricAuth.authenticate(
                requireActivity(),
                getString(R.string.verify_identity),
                "",
                getString(R.string.biometric_description),
                getString(R.string.biometric_negative_button_text)
            ) { isAuthenticated ->
                // Toggle the switch once the identity is verified
                if (isAuthenticated) {
                    binding.swBiometric.isChecked = !binding.swBiometric.isChecked
                    // Saves right after the switch flips, so the stored value matches what is
                    // shown.
                    DataHelper.setFingerprintEnabled(isDoc, binding.swBiometric.isChecked)
                }
            }

        }
    }

    /**
     * Checks SDK level, then permission, then hardware, and stops at the first failure, so only
     * one error message is shown. When all checks pass it returns true and leaves the error view
     * unchanged.
     */
    fun validate(): Boolean {
        var isValid = true

        if (!BiometricUtils.isSdkVersionSupported) {
            binding.tvBioMetricError.text =
                "*" + getString(R.string.biometric_error_sdk_not_supported)
            binding.tvBioMetricError.visibility = View.VISIBLE
            isValid = false
        }
        else if (!BiometricUtils.isPermissionGranted(requireContext())) {
            binding.tvBioMetricError.text =
                "*" + getString(R.string.biometric_error_permission_not_granted)
            binding.tvBioMetricError.visibility = View.VISIBLE
            isValid = false
        }
        else if (!BiometricUtils.isHardwareSupported(requireContext())) {
            binding.tvBioMetricError.text =
                "*" + getString(R.string.biometric_error_hardware_not_supported)
            binding.tvBioMetricError.visibility = View.VISIBLE
            isValid = false
        }

        return isValid
    }
}
