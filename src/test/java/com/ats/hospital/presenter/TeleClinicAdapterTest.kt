/*
 * Checks TeleClinicAdapter's rows, selection and disabled clinics in a RecyclerView inside a
 * Robolectric MainActivity. The init block wires the listener the way a caller does: it records
 * each clicked index and passes it to selectItem. It then shows the list and lays it out. click
 * presses a row's root and lays out again, so the rebound rows are visible before the asserts.
 * Each clinic's text holds the name and the hours split by a newline; its number is 1 for a clinic
 * that can be chosen and 0 for a disabled one, as the first test shows.
 */
package com.ats.hospital.presenter

import android.view.View
import android.view.animation.AlphaAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.domain.model.appointment.TeleClinic
import com.ats.hospital.AppRun.layOut
import com.ats.hospital.idle
import com.ats.hospital.presenter.ui.activities.MainActivity
import com.ats.hospital.presenter.ui.adapters.TeleClinicAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeleClinicAdapterTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
    /**
     * The tests read the selected flag straight from these items after each click.
     */
    private val clinics = arrayListOf(TeleClinic("Cardiology\n09:00 - 12:00", 1), TeleClinic("Dermatology\n13:00 - 15:00", 0), TeleClinic("Pediatrics\n16:00 - 18:00", 1))
    private val adapter = TeleClinicAdapter(activity, clinics)
    private val clicked = mutableListOf<Int>()

    init {
        // As the caller does: a click selects the clinic.
        adapter.setAdapterActions(object : TeleClinicAdapter.AdapterActionListener {
            override fun onItemClicked(view: View?, index: Int, item: TeleClinic) {
                clicked += index
                adapter.selectItem(index)
            }
        })
        list.adapter = adapter
        activity.setContentView(list)
        idle()
        list.layOut()
    }


    private fun row(position: Int) = (list.findViewHolderForAdapterPosition(position) as TeleClinicAdapter.ItemViewHolder).binding
    /**
     * The card background is a color state list, and its default color is what gets compared.
     */
    private fun background(position: Int) = row(position).cardView.cardBackgroundColor.defaultColor
    private fun color(id: Int) = activity.getColor(id)

    private fun click(position: Int) {
        row(position).root.performClick()
        list.layOut()
    }

    @Test
    fun rowsShowNameAndTimeAndDisabledClinicsAreGreyed() {
        assertEquals("Cardiology", row(0).tvClinicName.text.toString())
        assertEquals("09:00 - 12:00", row(0).tvTime.text.toString())
        assertTrue(row(0).cardView.isEnabled)
        assertEquals(color(R.color.white), background(0))
        assertFalse(row(1).cardView.isEnabled)
        assertEquals(color(R.color.disabled_color), background(1))
    }

    @Test
    fun selectionKeepsOneRowHighlighted() {
        click(0)
        click(2)
        // Selecting row 2 clears row 0, so at most one clinic stays selected.
        assertEquals(listOf(false, false, true), clinics.map { it.selected })
        assertEquals(color(R.color.primary_color), background(2))
        assertEquals(color(R.color.white), row(2).tvClinicName.currentTextColor)
        assertEquals(color(R.color.white), background(0))
        assertEquals(color(R.color.secondary_dark_color), row(0).tvClinicName.currentTextColor)
        // The newly selected card runs an alpha animation.
        assertTrue(row(2).cardView.animation is AlphaAnimation)
    }

    @Test
    fun clicksOnDisabledClinicsAreIgnored() {
        click(0)
        // Row 1 is disabled, so its click never reaches the listener: clicked holds only 0 and the
        // selection does not move.
        click(1)
        assertEquals(listOf(0), clicked)
        assertEquals(listOf(true, false, false), clinics.map { it.selected })
        // A disabled card gets no animation.
        assertNull(row(1).cardView.animation)
    }
}
