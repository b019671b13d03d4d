/*
 * Hands its layout and the COMPLAINT_TYPE lookup type to the LookupsBottomSheet base. It forwards
 * onLookupSelected to the BottomSheetAction listener.
 */
package com.ats.hospital.presenter.ui.fragments.complaint

import android.os.Bundle
import com.ats.hospital.R
import com.ats.hospital.domain.model.complaint.LookupItem
import dagger.hilt.android.AndroidEntryPoint

/** Lists the COMPLAINT_TYPE lookups; the tapped one goes to onComplaintTypeSelected. */
@AndroidEntryPoint(LookupsBottomSheet::class)
class ComplainTypesBottomSheet : Hilt_ComplainTypesBottomSheet(R.layout.bottomsheet_feedback_complaint_types, "COMPLAINT_TYPE") {
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): ComplainTypesBottomSheet {
            return ComplainTypesBottomSheet().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Must be set through setBottomSheetAction before a selection, or the read throws. Nothing
     * here restores it after recreation.
     */
    lateinit var actions: BottomSheetAction

    override fun onLookupSelected(item: LookupItem) = actions.onComplaintTypeSelected(item)

    fun setBottomSheetAction(actions: BottomSheetAction) {
        this.actions = actions
    }

    interface BottomSheetAction {
        fun onComplaintTypeSelected(item: LookupItem)
    }
}
