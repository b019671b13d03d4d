/*
 * The sheet inflates the layout it is given and treats that layout's root as the list. In
 * onViewCreated it asks ComplaintVM for the lookups of its type. A successful answer fills the
 * list, and a row tap first hands the item to the subclass through onLookupSelected and then
 * dismisses. The sheet passes itself to the view model as both callback sets, and all four
 * callback methods here are empty.
 */
package com.ats.hospital.presenter.ui.fragments.complaint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.domain.model.complaint.LookupItem
import com.ats.hospital.presenter.ui.adapters.complaint.FeedbackLookupAdapter
import com.ats.hospital.presenter.viewmodels.ComplaintVM
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.ats.hospital.utils.MessageHelper
import com.ats.hospital.utils.NetworkUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mindorks.retrofit.coroutines.utils.Status
import javax.inject.Inject

/**
 * What the feedback-type and complaint-type sheets share: each lists the lookups of its type from
 * the server and hands the tapped one back, then closes.
 */
abstract class LookupsBottomSheet(private val layout: Int, private val type: String) : BottomSheetDialogFragment(),
    EmptyLayoutCallbacks, ValidationCallbacks {
    /**
     * Hilt injects this before the viewModel delegate first reads it.
     */
    @Inject
    lateinit var viewModelFactory: ComplaintVM.Factory
    val viewModel: ComplaintVM by viewModels {
        ComplaintVM.provideFactory(viewModelFactory, this, this)
    }

    lateinit var binding: ViewDataBinding

    /**
     * Called on each row tap, before dismiss.
     */
    abstract fun onLookupSelected(item: LookupItem)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, layout, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated root must be a RecyclerView; this cast throws for any other root.
        showLookups(view as RecyclerView)
    }

    /** Lists the lookups of this sheet's type: FEEDBACK_TYPE or COMPLAINT_TYPE. */
    private fun showLookups(list: RecyclerView) {
        // When offline, only a message shows and nothing is requested; the sheet has no retry.
        if (NetworkUtils.isNetworkAvailable()) {
            // Each call makes a new LiveData and a new request, and the observer lasts only as
            // long as the sheet's view. LOADING changes nothing here.
            viewModel.getLookups(type).observe(viewLifecycleOwner) {
                when (it.status) {
                    Status.SUCCESS -> {
                        list.layoutManager = LinearLayoutManager(requireContext())
                        list.adapter = FeedbackLookupAdapter(it.data!!) { item ->
                            onLookupSelected(item)
                            dismiss()
                        }
                    }
                    // Errors show the server's message or the generic server-error text, and the
                    // list stays empty.
                    Status.ERROR, Status.FAILURE -> MessageHelper.showErrorMessage(requireContext(),
                        it.message ?: getString(R.string.server_error))
                    else -> {}
                }
            }
        } else {
            MessageHelper.showErrorMessage(requireContext(), getString(R.string.no_internet_connection))
        }
    }

    // The sheets have no retry layouts and validate nothing.
    override fun onNoInternetRetryClicked() {}
    override fun onServerErrorRetryClicked() {}
    override fun onSuccess(message: String) {}
    override fun onFailure(message: String, resourceId: Int) {}
}
