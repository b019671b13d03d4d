package com.ats.hospital.presenter.models

import android.net.Uri

/** A file the user attached: "IMAGE" or "PDF", and where it is. */
data class FeedbackAttachmentFile(val fileType: String, val fileURI: Uri)
