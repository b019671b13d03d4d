package com.ats.hospital.presenter.ui.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces every grid cell by the given pixels on its left, right and bottom. */
class GridSpacingItemDecoration(private val left: Int, private val right: Int, private val bottom: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, 0, right, bottom)
    }
}
