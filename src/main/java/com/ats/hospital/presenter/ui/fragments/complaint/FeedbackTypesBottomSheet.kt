/*
 * LookupsBottomSheet does the loading, listing and closing. This subclass only supplies its layout
 * and lookup type, and passes the tapped item to the listener given through setBottomSheetAction.
 */
package com.ats.hospital.presenter.ui.fragments.complaint

import android.os.Bundle
import com.ats.hospital.R
import com.ats.hospital.domain.model.complaint.LookupItem
import dagger.hilt.android.AndroidEntryPoint

/** Lists the FEEDBACK_TYPE lookups; the tapped one goes to onFeedbackTypeSelected. */
@AndroidEntryPoint(LookupsBottomSheet::class)
class FeedbackTypesBottomSheet : Hilt_FeedbackTypesBottomSheet(R.layout.bottomsheet_feedback_types, "FEEDBACK_TYPE") {
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): FeedbackTypesBottomSheet {
            // The caller's bundle becomes the sheet's arguments.
            return FeedbackTypesBottomSheet().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Set it before any item can be tapped; reading it unset throws.
     */
    lateinit var actions: BottomSheetAction

    override fun onLookupSelected(item: LookupItem) = actions.onFeedbackTypeSelected(item)

    fun setBottomSheetAction(actions: BottomSheetAction) {
        this.actions = actions
    }

    interface BottomSheetAction {
        fun onFeedbackTypeSelected(item: LookupItem)
    }
}
