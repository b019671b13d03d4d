/*
 * Checks that after BindingUtils.expandOrCollapseContent runs on a card holding a ScrollView of
 * long text, a vertical drag dispatched from the page root scrolls that ScrollView.
 */
package com.ats.hospital.presenter

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.ats.hospital.presenter.ui.activities.MainActivity
import com.ats.hospital.presenter.viewmodels.base.BindingUtils
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingUtilsTest {
    @Test
    fun aDragOverTheExpandedTextScrollsItsScrollView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two hundred lines make the text far taller than the 300-pixel card, so there is room to
        // scroll.
        val text = AppCompatTextView(activity).apply { text = (1..200).joinToString("\n") { "line $it" } }
        val scrollBar = ScrollView(activity).apply { addView(text) }
        val card = MaterialCardView(activity).apply { addView(scrollBar) }
        val page = FrameLayout(activity).apply { addView(card, FrameLayout.LayoutParams(480, 300)) }
        activity.setContentView(page)
        BindingUtils.expandOrCollapseContent(AppCompatImageButton(activity), text, scrollBar, card, null)
        // Measuring and laying out by hand gives every view its size without waiting for a layout
        // pass.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 480, 800)

        val down = SystemClock.uptimeMillis()
        // The finger goes down at y 250 and moves up to 20 in 16 ms steps; moving up makes a
        // ScrollView show lower content, so scrollY must grow above 0.
        listOf(MotionEvent.ACTION_DOWN to 250f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 100f,
            MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_UP to 20f).forEachIndexed { i, (action, y) ->
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16L, action, 200f, y, 0))
        }
        assertTrue(scrollBar.scrollY > 0)
    }
}
