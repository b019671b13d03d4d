/*
 * Collects a Resource<UploadFilesResponse> flow, such as the one HospitalRepository.upload
 * returns, and maps each status onto the view model's UI state. Only SUCCESS moves on, handing the
 * joined stored names to the fragment's addAttachment.
 */
package com.ats.hospital.presenter.ui.fragments.attachments

import android.view.View
import com.ats.hospital.R
import com.ats.hospital.domain.model.general.UploadFilesResponse
import com.ats.hospital.presenter.viewmodels.base.ServerErrorModel
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.utils.MessageHelper
import com.mindorks.retrofit.coroutines.utils.Resource
import com.mindorks.retrofit.coroutines.utils.Status
import kotlinx.coroutines.flow.FlowCollector

/** Once the files are uploaded, attaches them to the patient by their stored names. */
class UploadFilesCollector(private val fragment: AddProfileAttachments) : FlowCollector<Resource<UploadFilesResponse>> {
    override suspend fun emit(value: Resource<UploadFilesResponse>) {
        when (value.status) {
            Status.LOADING -> {
                // The content is made invisible rather than gone, so the layout keeps its size
                // while the upload runs.
                fragment.binding.lytContent.visibility = View.INVISIBLE
                fragment.viewModel.setUiState(UIState.LOADING)
            }
            // On SUCCESS data is taken as present. A value such as "a.jpg&&b.pdf" goes on unsplit.
            Status.SUCCESS -> fragment.addAttachment(value.data!!.filesPath)
            Status.NETWORK_ERROR -> fragment.viewModel.setUiState(UIState.NETWORK_ERROR)
            else -> {
                fragment.viewModel.setUiState(UIState.SERVER_ERROR)
                fragment.viewModel.serverErrorHint.value =
                    ServerErrorModel(value.message ?: fragment.getString(R.string.server_error))
            }
        }
    }
}
