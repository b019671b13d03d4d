package com.ats.hospital.presenter.ui.fragments.attachments

import com.ats.hospital.R
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.utils.MessageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The server attached the files: tells the patient and closes the screen. */
suspend fun awaitAttachmentResponse(fragment: AddProfileAttachments) = withContext(Dispatchers.Main) {
    fragment.viewModel.setUiState(UIState.SUCCESS)
    MessageHelper.showErrorMessage(fragment.requireContext(), fragment.getString(R.string.has_successfully_done))
    fragment.requireActivity().finish()
}
