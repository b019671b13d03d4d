/*
 * Each function builds a FlowCollector for one of ComplaintVM's state flows and mirrors LOADING
 * and SUCCESS into the view model's uiState. A successful upload hands the stored names to
 * AddFeedbackFragment.saveFeedback, which starts the save that the second collector answers. Both
 * send ERROR and FAILURE to showServerError.
 */
package com.ats.hospital.presenter.ui.fragments.complaint

import androidx.core.os.bundleOf
import com.ats.hospital.R
import com.ats.hospital.domain.model.complaint.SaveComplaintResponse
import com.ats.hospital.domain.model.general.UploadFilesResponse
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.utils.MessageHelper
import com.mindorks.retrofit.coroutines.utils.Resource
import com.mindorks.retrofit.coroutines.utils.Status
import kotlinx.coroutines.flow.FlowCollector

/** The attachment upload's answer: the stored names ("a&&b") go on to saveFeedback. */
fun uploadImagesCollector(fragment: AddFeedbackFragment) = FlowCollector<Resource<UploadFilesResponse>> {
    when (it.status) {
        Status.LOADING -> fragment.viewModel.uiState = UIState.LOADING
        Status.SUCCESS -> {
            fragment.viewModel.uiState = UIState.SUCCESS
            // A SUCCESS is expected to carry data; the !! throws when it does not.
            fragment.saveFeedback(it.data!!.filesPath)
        }
        // Any other status, NETWORK_ERROR among them, changes nothing on screen.
        Status.ERROR, Status.FAILURE -> showServerError(fragment, it.message)
        else -> {}
    }
}

/** The save's answer: the success dialog with the saved number; its OK closes the screen. */
fun saveFeedbackCollector(fragment: AddFeedbackFragment) = FlowCollector<Resource<SaveComplaintResponse>> {
    when (it.status) {
        Status.LOADING -> fragment.viewModel.uiState = UIState.LOADING
        Status.SUCCESS -> {
            fragment.viewModel.uiState = UIState.SUCCESS
            SuccessDialog().apply {
                // The dialog's arguments are its type, the complaint number from the answer and
                // the feedback type the user picked.
                arguments = bundleOf(
                    "TYPE" to "COMPLAINT",
                    "KEY_SAVED_COMPLAINT_ITEM" to it.data!!.complaintNo,
                    "FEEDBACK_TYPE" to fragment.selectedFeedbackType
                )
                setDialogActions(object : SuccessDialog.DialogActions {
                    override fun onOkButtonClicked() {
                        // Finishing the activity closes the whole feedback screen, not only this
                        // fragment.
                        fragment.requireActivity().finish()
                    }
                })
                show(fragment.childFragmentManager, "SuccessDialog")
            }
        }
        Status.ERROR, Status.FAILURE -> showServerError(fragment, it.message)
        else -> {}
    }
}

private fun showServerError(fragment: AddFeedbackFragment, message: String?) {
    // Sets the server-error state first, then shows the answer's message, or the generic
    // server-error text when there is none.
    fragment.viewModel.uiState = UIState.SERVER_ERROR
    MessageHelper.showErrorMessage(fragment.requireContext(), message ?: fragment.getString(R.string.server_error))
}
