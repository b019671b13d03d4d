package com.ats.hospital.presenter.ui.fragments.support

import com.ats.hospital.presenter.ui.fragments.complaint.SuccessDialog

/** OK on the success dialog closes the support-request screen. */
class SuccessDialogActions(private val fragment: AddSupportRequestFragment) : SuccessDialog.DialogActions {
    override fun onOkButtonClicked() {
        fragment.requireActivity().finish()
    }
}
