package com.ats.hospital.presenter.ui.fragments.attachments

import android.content.Context
import android.widget.FrameLayout
import com.ats.hospital.R

/** What the full-screen image viewer shows over the image. */
class ImageOverlayView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.view_image_overlay, this)
    }
}
