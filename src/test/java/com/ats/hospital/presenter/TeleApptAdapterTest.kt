/*
 * Checks how TeleApptAdapter binds appointment rows in a RecyclerView inside a MainActivity built
 * by Robolectric. appt fixes the doctor, clinic, date and image fields and leaves serial, report
 * name, parameters and the ready flag for each test to set. show builds the adapter with the items
 * and the RecyclerView, sets it on the list, makes the list the activity's content and lays it
 * out. After show, row can read the bound view holder at a position, and actions gives a row's
 * register and action-area visibilities in that order.
 */
package com.ats.hospital.presenter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.databinding.AdapterTeleApptBinding
import com.ats.hospital.domain.model.appointment.TeleAppointmentItem
import com.ats.hospital.AppRun.layOut
import com.ats.hospital.idle
import com.ats.hospital.presenter.models.TeleAppointmentsType
import com.ats.hospital.presenter.models.TeleAppointmentsType.PREVIOUS_APPOINTMENT
import com.ats.hospital.presenter.models.TeleAppointmentsType.UPCOMING_APPOINTMENT
import com.ats.hospital.presenter.ui.activities.MainActivity
import com.ats.hospital.presenter.ui.adapters.OnLoadMoreListener
import com.ats.hospital.presenter.ui.adapters.TeleApptAdapter
import com.ats.hospital.utils.DataHelper
import com.ats.hospital.utils.GeneralUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeleApptAdapterTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }

    private fun appt(serial: String? = null, report: String? = null, params: String? = null, ready: Int? = null) =
        TeleAppointmentItem(" Dr. Omar Saleh ", "Cardiology ", "05-03-2025 14:30", "D7", "omar.png", "1", report, params, ready, serial)

    /** The list as the caller shows it: the adapter gets the list first, then is set on it and laid out. */
    private fun show(type: TeleAppointmentsType, items: List<TeleAppointmentItem>) = TeleApptAdapter(activity, ArrayList(items), type, list).also {
        list.adapter = it
        activity.setContentView(list)
        idle()
        // Laying out creates the view holders; findViewHolderForAdapterPosition returns null for
        // rows that were not laid out.
        list.layOut()
    }


    /**
     * The cast to a non-null holder throws if the position has no laid-out row.
     */
    private fun row(position: Int) = (list.findViewHolderForAdapterPosition(position) as TeleApptAdapter.ItemViewHolder).binding

    private fun AdapterTeleApptBinding.actions() = listOf(tvRegister.visibility, lytActions.visibility)

    @Test
    fun rowShowsDoctorClinicDateAndTime() {
        show(UPCOMING_APPOINTMENT, listOf(appt()))
        assertEquals("Dr. Omar Saleh", row(0).tvDrName.text.toString())
        assertEquals("Cardiology", row(0).tvClinicName.text.toString())
        // 14:30 on 5 March 2025 is shown as the weekday with the date, and as 02:30 PM in 12-hour
        // form.
        assertEquals("Wednesday 5 Mar 2025", row(0).tvDate.text.toString())
        assertEquals("02:30 PM", row(0).tvTime.text.toString())
        // getDoctorImage builds a FileViewerServlet URL under the server root from the file name,
        // and gives an empty string when there is no file name.
        assertEquals(DataHelper.serverRoot + "FileViewerServlet?filePath=omar.png", GeneralUtils.getDoctorImage("D7", "omar.png"))
        assertEquals("", GeneralUtils.getDoctorImage("D7", null))
    }

    @Test
    fun upcomingRowsOfferRegisterOnlyWithoutASerialNumber() {
        // null, "" and "0" all count as no serial, so each of the first three rows offers
        // register; a real serial hides register (INVISIBLE) and removes the action area (GONE).
        show(UPCOMING_APPOINTMENT, listOf(appt(serial = null), appt(serial = ""), appt(serial = "0"), appt(serial = "1542")))
        (0..2).forEach { assertEquals("row $it", listOf(View.VISIBLE, View.VISIBLE), row(it).actions()) }
        assertEquals(listOf(View.INVISIBLE, View.GONE), row(3).actions())
    }

    @Test
    fun previousRowsOfferNoActions() {
        show(PREVIOUS_APPOINTMENT, listOf(appt(serial = null), appt(serial = "1542")))
        (0..1).forEach { assertEquals("row $it", listOf(View.INVISIBLE, View.GONE), row(it).actions()) }
    }

    @Test
    fun invoiceShowsOnlyWithReportNameAndParameters() {
        for (type in TeleAppointmentsType.values()) {
            show(type, listOf(appt("1", "INVOICE", "P_VISIT=1"), appt("1", "INVOICE", null), appt("1", null, "P_VISIT=1"), appt(null)))
            // Only the row with both a report name and parameters shows the invoice icon, for
            // every appointment type; otherwise the icon is INVISIBLE.
            assertEquals(type.name, listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), (0..3).map { row(it).ivInvoice.visibility })
        }
    }

    @Test
    fun joinIsEnabledOnlyWhenTheMeetingIsReady() {
        // Only ready == 1 enables join at full alpha; 0 and null disable it at alpha 0.5.
        show(UPCOMING_APPOINTMENT, listOf(appt(ready = 1), appt(ready = 0), appt(ready = null)))
        assertTrue(row(0).tvJoin.isEnabled)
        assertEquals(1f, row(0).tvJoin.alpha)
        (1..2).forEach {
            assertFalse(row(it).tvJoin.isEnabled)
            assertEquals(0.5f, row(it).tvJoin.alpha)
        }
    }

    @Test
    fun actionsReachTheListenerWithTheirRow() {
        val items = listOf(appt(), appt("7", "INVOICE", "P_VISIT=7", ready = 1))
        val adapter = show(UPCOMING_APPOINTMENT, items)
        val calls = mutableListOf<String>()
        adapter.setAdapterActions(object : TeleApptAdapter.AdapterActionListener {
            // show copies the list into a new ArrayList but keeps the same elements, so ===
            // confirms the listener gets the very item at that index.
            override fun showInvoice(view: View?, index: Int, item: TeleAppointmentItem) { calls += "invoice $index ${item === items[index]}" }
            override fun registerVisit(view: View?, index: Int, item: TeleAppointmentItem) { calls += "register $index ${item === items[index]}" }
            override fun joinMeeting(view: View?, index: Int, item: TeleAppointmentItem) { calls += "join $index ${item === items[index]}" }
        })
        row(0).tvRegister.performClick()
        row(1).ivInvoice.performClick()
        row(1).tvJoin.performClick()
        assertEquals(listOf("register 0 true", "invoice 1 true", "join 1 true"), calls)
    }

    @Test
    fun scrollingNearTheEndAsksForTheNextPageOnceUntilLoaded() {
        // Thirty rows make a list that a small scroll does not carry to its end, as the first
        // check shows.
        val adapter = show(PREVIOUS_APPOINTMENT, List(30) { appt() })
        var pages = 0
        adapter.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() { pages++ }
        })
        list.scrollBy(0, 10)
        assertEquals(0, pages)

        // A scroll far beyond the content reaches the end and asks for exactly one page.
        list.scrollBy(0, 100_000)
        assertEquals(1, pages)
        list.scrollBy(0, -20)
        list.scrollBy(0, 20)
        // While that page is still loading, moving back and forth near the end asks for nothing
        // more.
        assertEquals(1, pages)

        // setLoaded clears the loading state; scrolling up alone asks for nothing, but the next
        // scroll down near the end asks for page two.
        adapter.setLoaded()
        list.scrollBy(0, -20)
        assertEquals(1, pages)
        list.scrollBy(0, 20)
        assertEquals(2, pages)
    }
}
