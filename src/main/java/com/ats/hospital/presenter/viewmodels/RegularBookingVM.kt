/*
 * Loads the companies for a booking mode as a LiveData that emits LOADING and then the
 * repository's answer. Screens build this view model through provideFactory with their own
 * callback sets.
 */
package com.ats.hospital.presenter.viewmodels

import androidx.lifecycle.liveData
import com.ats.hospital.data.repository.HospitalRepository
import com.ats.hospital.presenter.viewmodels.base.BaseViewModel
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.mindorks.retrofit.coroutines.utils.Resource
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

class RegularBookingVM @AssistedInject constructor(
    private val repository: HospitalRepository,
    @Assisted emptyLayoutCallbacks: EmptyLayoutCallbacks,
    @Assisted validationCallbacks: ValidationCallbacks,
) : BaseViewModel(emptyLayoutCallbacks, validationCallbacks) {

    /** The companies (hospitals) that offer the booking mode, e.g. BookingModes.MOB_APPS.value. */
    fun getCompanies(bookingMode: Int) = liveData {
        // Runs once the LiveData gets an observer; each getCompanies call makes a new LiveData and
        // a new request.
        emit(Resource.loading())
        emit(repository.call { getCompanies(bookingMode) })
    }

    @AssistedFactory
    interface Factory {
        fun create(emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks): RegularBookingVM
    }

    companion object {
        /**
         * factoryOf ignores the requested class and always creates a RegularBookingVM.
         */
        fun provideFactory(factory: Factory, emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks) =
            factoryOf { factory.create(emptyLayoutCallbacks, validationCallbacks) }
    }
}
