/*
 * A non-cancelable success dialog with a transparent window background. Its message text is chosen
 * in initUI, during onCreateView, from the TYPE argument and related arguments. Tapping Ok
 * notifies DialogActions and then closes the dialog. setDialogActions must be called before Ok is
 * tapped, because actions is lateinit.
 */
package com.ats.hospital.presenter.ui.fragments.complaint

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.ats.hospital.R
import com.ats.hospital.databinding.DialogFeedbackSuccessBinding
import com.ats.hospital.domain.model.complaint.LookupItem
import com.ats.hospital.presenter.ui.dialogs.BaseDialog
import com.ats.hospital.utils.LanguageUtils

class SuccessDialog : BaseDialog() {
    lateinit var binding: DialogFeedbackSuccessBinding
    lateinit var actions: DialogActions
    lateinit var number: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(activity),
            R.layout.dialog_feedback_success,
            null,
            false
        )
        binding.lifecycleOwner = this
        initUI();
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches do not close the dialog, so the Ok button is the way
        // the user leaves it.
        isCancelable = false
        return d
    }

    private fun initUI() {
        // requireArguments throws if no arguments were set, and the !! throws if TYPE is missing.
        when (requireArguments().getString("TYPE")!!) {
            "FACILITY_SERVICE" -> {
                // number is never assigned in this branch, so reading it after a FACILITY_SERVICE
                // dialog would throw.
                binding.tvMessage.text = getString(R.string.service_has_been_requested_successfully)
            }
            "COMPLAINT" -> {
                number = requireArguments().getString("KEY_SAVED_COMPLAINT_ITEM")!!
                val feedbackType: LookupItem =
                    requireArguments().getSerializable("FEEDBACK_TYPE") as LookupItem
                // "@@@" becomes the feedback type name in the current language, and "###" becomes
                // the saved number. For example, with the name "Complaint" and the number "1024",
                // a template "@@@ ###" gives "Complaint 1024".
                binding.tvMessage.text =
                    getString(R.string.save_feedback_success_message).replace(
                        "@@@",
                        if (LanguageUtils.isEng()) feedbackType.lookupNameEN else feedbackType.lookupNameAr
                    ).replace(
                        "###",
                        number
                    )
            }
            else -> {
                number = requireArguments().getString("KEY_SAVED_COMPLAINT_ITEM")!!
                binding.tvMessage.text =
                    getString(R.string.save_resumption_message).replace("###", number)
            }
        }
        binding.btnOk.setOnClickListener {
            actions.onOkButtonClicked()
            // Allowing state loss avoids an exception if the tap arrives after the host's state
            // has been saved.
            dismissAllowingStateLoss()
        }

    }

    fun setDialogActions(actions: DialogActions) {
        this.actions = actions
    }

    interface DialogActions {
        fun onOkButtonClicked()
    }
}
