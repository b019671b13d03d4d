// Stand-in for ImageViewer of com.stfalcon.frescoimageviewer (not served by Maven):
// show() opens a full-screen Dialog with one Fresco SimpleDraweeView loading the start image and the
// overlay view on top. There is no zoom or swipe gesture here; those options are taken and not kept.
// lastShown keeps the viewer last shown, so a run can read what was shown.
package com.stfalcon.frescoimageviewer

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView

class ImageViewer private constructor(val imageUrl: String, val dialog: Dialog) {

    class Builder<T>(private val context: Context, private val images: List<T>) {
        private var startPosition = 0
        private var hierarchyBuilder: GenericDraweeHierarchyBuilder? = null
        private var hideStatusBar = true
        private var overlayView: View? = null

        fun setStartPosition(position: Int) = apply { startPosition = position }
        fun setCustomDraweeHierarchyBuilder(builder: GenericDraweeHierarchyBuilder) = apply { hierarchyBuilder = builder }
        fun hideStatusBar(hide: Boolean) = apply { hideStatusBar = hide }
        fun allowZooming(allow: Boolean) = this
        fun allowSwipeToDismiss(allow: Boolean) = this
        fun setOverlayView(view: View) = apply { overlayView = view }

        fun show(): ImageViewer {
            val url = images[startPosition].toString()
            val image = hierarchyBuilder?.let { SimpleDraweeView(context, it.build()) } ?: SimpleDraweeView(context)
            image.setImageURI(url)
            val content = FrameLayout(context).apply {
                addView(image, FrameLayout.LayoutParams(MATCH, MATCH))
                overlayView?.let { overlay ->
                    (overlay.parent as? ViewGroup)?.removeView(overlay)
                    addView(overlay, FrameLayout.LayoutParams(MATCH, MATCH))
                }
            }
            val theme = if (hideStatusBar) android.R.style.Theme_Black_NoTitleBar_Fullscreen
            else android.R.style.Theme_Black_NoTitleBar
            val dialog = Dialog(context, theme).apply { setContentView(content) }
            dialog.show()
            return ImageViewer(url, dialog).also { lastShown = it }
        }

        private companion object {
            const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    companion object {
        var lastShown: ImageViewer? = null
    }
}
