/*
 * The screen requests the selected patient's visits for the company's group number. Data binding
 * switches between the loading, list, empty, server-error and no-internet layouts through the view
 * model's uiState. The retry buttons of those layouts reach this fragment through the view model,
 * and both call getVisits again. Choosing a visit posts it as a fragment result and pops back to
 * the screen below.
 */
package com.ats.hospital.presenter.ui.fragments.complaint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.ats.hospital.R
import com.ats.hospital.databinding.FragmentFeedbackMyVisitsBinding
import com.ats.hospital.domain.model.bookApointment.CompanyItem
import com.ats.hospital.presenter.ui.adapters.complaint.FeedbackMyVisitsAdapter
import com.ats.hospital.presenter.ui.fragments.BaseFragment
import com.ats.hospital.presenter.viewmodels.ComplaintVM
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.EmptyListModel
import com.ats.hospital.presenter.viewmodels.base.ServerErrorModel
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.ats.hospital.utils.DataHelper
import com.ats.hospital.utils.NetworkUtils
import com.mindorks.retrofit.coroutines.utils.Status
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The signed-in patient's visits at the company given under KEY_SELECTED_COMPANY. A tapped visit
 * goes back to the feedback screen as the fragment result GET_PATIENT_VISIT.
 */
@AndroidEntryPoint(BaseFragment::class)
class MyVisitsFeedbackFragment : Hilt_MyVisitsFeedbackFragment(), EmptyLayoutCallbacks, ValidationCallbacks {
    lateinit var binding: FragmentFeedbackMyVisitsBinding

    @Inject
    lateinit var viewModelFactory: ComplaintVM.Factory
    val viewModel: ComplaintVM by viewModels {
        ComplaintVM.provideFactory(viewModelFactory, this, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_feedback_my_visits, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // Binding the view model lets the state layouts follow uiState.
        binding.viewModel = viewModel
        // The server-error and empty layouts get the hint LiveData objects that getVisits fills
        // later.
        binding.serverError.setError(viewModel.serverErrorHint)
        binding.lytEmpty.setEmpty(viewModel.emptyErrorHint)
        // The view model can outlive this fragment instance, so the current instance is set again
        // here. Otherwise retry taps would reach the fragment that first created the view model.
        viewModel.setEmptyLayoutCallbacks(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvVisits.layoutManager = LinearLayoutManager(requireContext())
        getVisits()
    }

    private fun getVisits() {
        if (NetworkUtils.isNetworkAvailable()) {
            // The company must be in the arguments; a missing entry makes this cast throw.
            val company = requireArguments().getSerializable("KEY_SELECTED_COMPANY") as CompanyItem
            // A patient account must be selected, or the !! throws.
            val patientId = DataHelper.getSelectedPatientAccount()?.patientId!!
            // Each call gets a new LiveData, so each retry sends a new request.
            viewModel.getPatientVisits(patientId, company.groupNo).observe(viewLifecycleOwner) {
                when (it.status) {
                    Status.LOADING -> viewModel.setUiState(UIState.LOADING)
                    Status.SUCCESS -> {
                        viewModel.setUiState(UIState.SUCCESS)
                        // A null list and an empty list both end in EMPTY_LIST, which replaces at
                        // once the SUCCESS set just before.
                        if (it.data.isNullOrEmpty()) {
                            viewModel.setUiState(UIState.EMPTY_LIST)
                            viewModel.emptyErrorHint.value = EmptyListModel(getString(R.string.empty_data_list))
                        } else {
                            // The visit is posted under AddFeedbackFragment.GET_PATIENT_VISIT
                            // before the back stack is popped, so the screen returned to can read
                            // it.
                            binding.rvVisits.adapter = FeedbackMyVisitsAdapter(it.data!!) { visit ->
                                setFragmentResult(AddFeedbackFragment.GET_PATIENT_VISIT, bundleOf("KEY_COMPLAINT_VISIT_ITEM" to visit))
                                parentFragmentManager.popBackStack()
                            }
                        }
                    }
                    // The server's message, or the generic text, goes into serverErrorHint for the
                    // server-error layout to show.
                    Status.ERROR, Status.FAILURE -> {
                        viewModel.setUiState(UIState.SERVER_ERROR)
                        viewModel.serverErrorHint.value = ServerErrorModel(it.message ?: getString(R.string.server_error))
                    }
                    else -> {}
                }
            }
        } else {
            // When offline, nothing is requested, and the no-internet layout's retry leads back
            // here.
            viewModel.setUiState(UIState.NETWORK_ERROR)
        }
    }

    override fun onNoInternetRetryClicked() {
        getVisits()
    }

    override fun onServerErrorRetryClicked() {
        getVisits()
    }

    // Nothing here is validated.
    override fun onSuccess(message: String) {}
    override fun onFailure(message: String, resourceId: Int) {}
}
