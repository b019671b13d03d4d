package com.ats.hospital.presenter.ui.adapters.complaint

import android.view.View
import com.ats.hospital.domain.model.bookApointment.CompanyItem

/**
 * The company choice of the feedback screen. The screen names it but never builds or attaches it
 * (the first company is selected for the user), so it holds only what the screen calls.
 */
class FeedbackCompanyAdapter {
    private var selectedPosition = -1

    fun setItemSelected(position: Int) {
        selectedPosition = position
    }

    interface AdapterActionListener {
        fun onCompanyClicked(view: View, position: Int, item: CompanyItem)
    }
}
