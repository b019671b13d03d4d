/*
 * Sets up and animates RecyclerView lists. A layout animation set on the view runs only at the
 * next layout pass, so each animation method installs a controller from an anim resource and
 * schedules it, optionally forcing a relayout through the adapter.
 */
package com.ats.hospital.utils

import android.content.Context
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R

object RecyclerViewHelper {
    /**
     * To add fall down animation to RecyclerView items
     */
    fun runLayoutAnimation(recyclerView: RecyclerView) {
        val context = recyclerView.context

        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down)

        recyclerView.layoutAnimation = controller
        // Always notifies, so every item rebinds and the fall-down animation plays on the
        // resulting layout.
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    fun RecyclerView.runLayoutAnimation(notify: Boolean = false) {
        val context = this.context

        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_short_animation_fall_down)

        this.layoutAnimation = controller
        // With the default false nothing is rebound; the shorter animation plays at whatever
        // layout comes next.
        if (notify)
            adapter?.notifyDataSetChanged()
        this.scheduleLayoutAnimation()
    }

    /**
     * Returns the same view for chaining; the layout manager uses the passed context, not the
     * view's own.
     */
    fun RecyclerView.initDefault(context: Context,adapter: RecyclerView.Adapter<*>): RecyclerView =
        this.apply {
            isNestedScrollingEnabled = false
            val layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
}
