package com.ats.hospital.presenter.models

/** The lookupCode values of the feedback types. */
enum class FeedbackTypes(val value: Int) {
    COMPLAINT(1), SUGGESTION(2), THANKS(3)
}
