/*
 * The lookup and visit reads each return a fresh LiveData that, once observed, emits LOADING and
 * then the repository's answer. The upload and the save run in viewModelScope instead and write
 * into long-lived state flows. Their answers therefore survive screen recreation, and a collector
 * that starts late still receives the latest one. Dagger builds the view model with the repository
 * and the two callback sets passed at creation.
 */
package com.ats.hospital.presenter.viewmodels

import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.ats.hospital.data.repository.HospitalRepository
import com.ats.hospital.domain.model.complaint.ComplaintAttachementsRequestBean
import com.ats.hospital.domain.model.complaint.SaveComplaintRequest
import com.ats.hospital.domain.model.complaint.SaveComplaintResponse
import com.ats.hospital.domain.model.general.UploadFilesResponse
import com.ats.hospital.presenter.viewmodels.base.BaseViewModel
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.mindorks.retrofit.coroutines.utils.Resource
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

/**
 * Feedback and complaints: the lookups and visits to pick from, the attachment upload and the
 * save. The upload and the save report through state flows (NONE until the first call, then
 * LOADING and the answer), which the screen collects.
 */
class ComplaintVM @AssistedInject constructor(
    private val repository: HospitalRepository,
    @Assisted emptyLayoutCallbacks: EmptyLayoutCallbacks,
    @Assisted validationCallbacks: ValidationCallbacks,
) : BaseViewModel(emptyLayoutCallbacks, validationCallbacks) {

    /**
     * Holds one value at a time, so a new upload's LOADING replaces the previous answer.
     */
    val uploadImagesStateFlow = MutableStateFlow<Resource<UploadFilesResponse>>(Resource.none())
    val saveComplaintStateFlow = MutableStateFlow<Resource<SaveComplaintResponse>>(Resource.none())

    /** type: FEEDBACK_TYPE or COMPLAINT_TYPE. */
    fun getLookups(type: String) = liveData {
        emit(Resource.loading())
        emit(repository.call { getLookups(type) })
    }

    fun getPatientVisits(patientId: Long, groupNo: Int) = liveData {
        emit(Resource.loading())
        emit(repository.call { getPatientVisits(patientId, groupNo) })
    }

    fun uploadImages(parts: ArrayList<MultipartBody.Part>) {
        // The coroutine is cancelled only when the view model is cleared, not when the screen's
        // view goes away.
        viewModelScope.launch {
            uploadImagesStateFlow.value = Resource.loading()
            uploadImagesStateFlow.value = repository.call { uploadFiles(parts) }
        }
    }

    fun saveComplaint(
        suggestions: ArrayList<ComplaintAttachementsRequestBean>,
        complaintProblembrief: String,
        complaintDoctorId: Long?,
        complaintDeptId: Long?,
        complaintVisitAppointmentNo: Long?,
        complaintBookingNo: Long?,
        complaintType: Int?,
        complaintPurpose: Int,
        patientAccount: Long,
        complaintGroupNo: Int,
    ) {
        // The constructor's arguments are positional, so their order must match
        // SaveComplaintRequest's.
        val request = SaveComplaintRequest(suggestions, complaintProblembrief, complaintDoctorId, complaintDeptId,
            complaintVisitAppointmentNo, complaintBookingNo, complaintType, complaintPurpose, patientAccount, complaintGroupNo)
        viewModelScope.launch {
            // LOADING is set before the call so collectors show progress, and the answer then
            // replaces it.
            saveComplaintStateFlow.value = Resource.loading()
            saveComplaintStateFlow.value = repository.call { saveComplaint(request) }
        }
    }

    /**
     * With assisted injection, the repository comes from the graph and the callbacks come from the
     * create call.
     */
    @AssistedFactory
    interface Factory {
        fun create(emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks): ComplaintVM
    }

    companion object {
        /**
         * factoryOf ignores the requested class and always creates a ComplaintVM.
         */
        fun provideFactory(factory: Factory, emptyLayoutCallbacks: EmptyLayoutCallbacks, validationCallbacks: ValidationCallbacks) =
            factoryOf { factory.create(emptyLayoutCallbacks, validationCallbacks) }
    }
}
