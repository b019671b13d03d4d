/*
 * Each answer of the upload flow updates AddSupportRequestFragment. LOADING sets the loading
 * state, and a success starts addSupportRequest.
 */
package com.ats.hospital.presenter.ui.fragments.support

import com.ats.hospital.R
import com.ats.hospital.domain.model.general.UploadFilesResponse
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.utils.MessageHelper
import com.mindorks.retrofit.coroutines.utils.Resource
import com.mindorks.retrofit.coroutines.utils.Status
import kotlinx.coroutines.flow.FlowCollector

/** Once the attachments are uploaded, sends the request with their stored names. */
class UploadFilesCollector(private val fragment: AddSupportRequestFragment) : FlowCollector<Resource<UploadFilesResponse>> {
    override suspend fun emit(value: Resource<UploadFilesResponse>) {
        when (value.status) {
            Status.LOADING -> fragment.viewModel.setUiState(UIState.LOADING)
            // uiState is not changed here, so it stays LOADING if a loading answer came first. A
            // SUCCESS must carry data.
            Status.SUCCESS -> fragment.addSupportRequest(value.data!!.filesPath)
            // When offline, only a message shows, and uiState keeps its current value.
            Status.NETWORK_ERROR -> MessageHelper.showErrorMessage(
                fragment.requireContext(), fragment.getString(R.string.no_internet_connection)
            )
            else -> {
                // Any other status resets the state to NONE and shows the server's message or the
                // generic text.
                fragment.viewModel.setUiState(UIState.NONE)
                MessageHelper.showErrorMessage(fragment.requireContext(), value.message ?: fragment.getString(R.string.server_error))
            }
        }
    }
}
