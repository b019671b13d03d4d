package com.ats.hospital.presenter.ui.adapters

import android.content.Context
import com.ats.hospital.presenter.models.FeedbackAttachmentFile
import com.ats.hospital.presenter.ui.adapters.complaint.FeedbackAttachmentAdapter

/** The profile's attachments: the same thumbnails and delete action as the feedback ones. */
class AddProfileAttachmentsAdapter(ctx: Context, data: ArrayList<FeedbackAttachmentFile>, canDelete: Boolean) :
    FeedbackAttachmentAdapter(ctx, data, canDelete) {
    interface AdapterActions : FeedbackAttachmentAdapter.AdapterActions
}
