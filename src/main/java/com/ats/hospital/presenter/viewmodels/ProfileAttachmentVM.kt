/*
 * Adds files to the selected patient's attachments in two steps. uploadFiles sends the files
 * through the repository, and the stored path from that upload then goes to addPatientAttachment.
 * Neither step starts work in viewModelScope; both hand back whatever the repository returns, and
 * the caller drives them.
 */
package com.ats.hospital.presenter.viewmodels

import com.ats.hospital.data.repository.HospitalRepository
import com.ats.hospital.domain.model.general.PatientAttachmentRequest
import com.ats.hospital.presenter.models.FeedbackAttachmentFile
import com.ats.hospital.presenter.viewmodels.base.BaseViewModel
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.ats.hospital.utils.DataHelper
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

class ProfileAttachmentVM @AssistedInject constructor(
    private val repository: HospitalRepository,
    @Assisted emptyLayoutCallbacks: EmptyLayoutCallbacks,
    @Assisted validationCallbacks: ValidationCallbacks,
) : BaseViewModel(emptyLayoutCallbacks, validationCallbacks) {

    fun uploadFiles(files: ArrayList<FeedbackAttachmentFile>) = repository.upload(files)

    /** Adds the uploaded files ("a&&b") to the signed-in patient's attachments. */
    fun addPatientAttachment(path: String) = repository.request {
        // Requires a selected patient account; the !! throws when none is stored.
        addPatientAttachment(PatientAttachmentRequest(DataHelper.getSelectedPatientAccount()?.patientId!!, path))
    }

    @AssistedFactory
    interface Factory {
        fun create(emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks): ProfileAttachmentVM
    }

    companion object {
        /**
         * factoryOf ignores the requested class and always creates a ProfileAttachmentVM.
         */
        fun provideFactory(factory: Factory, emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks) =
            factoryOf { factory.create(emptyLayoutCallbacks, validationCallbacks) }
    }
}
