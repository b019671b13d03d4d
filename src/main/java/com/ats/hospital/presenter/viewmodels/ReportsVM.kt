/*
 * Asks the server to build a report from a GeneratePDFRequest and returns the answer as a LiveData
 * that emits LOADING first. provideFactory hands screens a factory that carries their callback
 * sets.
 */
package com.ats.hospital.presenter.viewmodels

import androidx.lifecycle.liveData
import com.ats.hospital.data.repository.HospitalRepository
import com.ats.hospital.domain.model.pdf.GeneratePDFRequest
import com.ats.hospital.presenter.viewmodels.base.BaseViewModel
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.mindorks.retrofit.coroutines.utils.Resource
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

class ReportsVM @AssistedInject constructor(
    private val repository: HospitalRepository,
    @Assisted emptyLayoutCallbacks: EmptyLayoutCallbacks,
    @Assisted validationCallbacks: ValidationCallbacks,
) : BaseViewModel(emptyLayoutCallbacks, validationCallbacks) {

    /** Asks the server to build the report; its answer names the report's URL. */
    fun generatePDFURL(request: GeneratePDFRequest) = liveData {
        // The request is sent when the LiveData is first observed, and each generatePDFURL call
        // sends its own request.
        emit(Resource.loading())
        emit(repository.call { generateReport(request) })
    }

    @AssistedFactory
    interface Factory {
        fun create(emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks): ReportsVM
    }

    companion object {
        /**
         * factoryOf ignores the requested class and always creates a ReportsVM.
         */
        fun provideFactory(factory: Factory, emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks) =
            factoryOf { factory.create(emptyLayoutCallbacks, validationCallbacks) }
    }
}
