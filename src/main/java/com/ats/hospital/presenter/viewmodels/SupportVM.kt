/*
 * Backs the support-request screen. uploadImages sends the attachments through the repository, and
 * createSupportRequest sends the request with the path the caller passes, which may be null.
 * createSupportRequest's flow is mapped item by item: each status and message is kept, and the
 * data is replaced by requestNo, which is null whenever the answer carries no data.
 */
package com.ats.hospital.presenter.viewmodels

import com.ats.hospital.data.repository.HospitalRepository
import com.ats.hospital.domain.model.support.SupportRequest
import com.ats.hospital.presenter.models.FeedbackAttachmentFile
import com.ats.hospital.presenter.viewmodels.base.BaseViewModel
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.mindorks.retrofit.coroutines.utils.Resource
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.map

class SupportVM @AssistedInject constructor(
    private val repository: HospitalRepository,
    @Assisted emptyLayoutCallbacks: EmptyLayoutCallbacks,
    @Assisted validationCallbacks: ValidationCallbacks,
) : BaseViewModel(emptyLayoutCallbacks, validationCallbacks) {

    /**
     * Returns whatever the repository's upload returns; the view model keeps no state of its own
     * for it.
     */
    fun uploadImages(files: ArrayList<FeedbackAttachmentFile>) = repository.upload(files)

    /** Its data on success is the new request's number. */
    fun createSupportRequest(typeId: Int, notes: String, locationDescription: String, location: String, filePath: String?) =
        repository.request { createSupportRequest(SupportRequest(typeId, notes, locationDescription, location, filePath)) }
            .map { Resource(it.status, it.data?.requestNo, it.message) }

    @AssistedFactory
    interface Factory {
        fun create(emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks): SupportVM
    }

    companion object {
        /**
         * factoryOf ignores the requested class and always creates a SupportVM.
         */
        fun provideFactory(factory: Factory, emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks) =
            factoryOf { factory.create(emptyLayoutCallbacks, validationCallbacks) }
    }
}
