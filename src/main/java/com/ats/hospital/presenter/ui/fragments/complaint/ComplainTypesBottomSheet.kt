package com.ats.hospital.presenter.ui.fragments.complaint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.ats.hospital.R
import com.ats.hospital.databinding.BottomsheetFeedbackComplaintTypesBinding
import com.ats.hospital.domain.model.complaint.LookupItem
import dagger.hilt.android.AndroidEntryPoint

/** Lists the COMPLAINT_TYPE lookups; the tapped one goes to onComplaintTypeSelected. */
@AndroidEntryPoint(LookupsBottomSheet::class)
class ComplainTypesBottomSheet : Hilt_ComplainTypesBottomSheet() {
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): ComplainTypesBottomSheet {
            return ComplainTypesBottomSheet().apply {
                arguments = bundle
            }
        }
    }

    lateinit var binding: BottomsheetFeedbackComplaintTypesBinding
    lateinit var actions: BottomSheetAction

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottomsheet_feedback_complaint_types, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLookups("COMPLAINT_TYPE", binding.recyclerView)
    }

    override fun onLookupSelected(item: LookupItem) = actions.onComplaintTypeSelected(item)

    fun setBottomSheetAction(actions: BottomSheetAction) {
        this.actions = actions
    }

    interface BottomSheetAction {
        fun onComplaintTypeSelected(item: LookupItem)
    }
}
