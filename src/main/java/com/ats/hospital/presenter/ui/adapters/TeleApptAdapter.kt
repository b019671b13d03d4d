/*
 * Shows a paged list of tele-appointments in a RecyclerView, mixing appointment rows with loading
 * rows chosen by each item's isItem flag. A scroll listener installed in the constructor calls the
 * load-more listener when the user scrolls down near the end. It then blocks further calls until
 * setLoaded is called, so the caller must call setLoaded once its page has been added. Row buttons
 * for invoice, registration and joining a meeting are routed through AdapterActionListener, which
 * must be set with setAdapterActions before any row is tapped. The type field decides which
 * buttons an upcoming or previous appointment shows.
 */
package com.ats.hospital.presenter.ui.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.databinding.AdapterLoadingBinding
import com.ats.hospital.databinding.AdapterTeleApptBinding
import com.ats.hospital.domain.model.appointment.TeleAppointmentItem
import com.ats.hospital.presenter.models.TeleAppointmentsType
import com.ats.hospital.utils.DateUtils
import com.ats.hospital.utils.GeneralUtils

/**
 * Paging works only when the given RecyclerView already has a LinearLayoutManager at construction;
 * otherwise no scroll listener is attached and onLoadMore is never called.
 */
class TeleApptAdapter(
    val ctx: Context,
    val data: ArrayList<TeleAppointmentItem>,
    var type: TeleAppointmentsType,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var adapterActions: AdapterActionListener

    private var onLoadMoreListener: OnLoadMoreListener? = null

    /**
     * True from the moment a page is requested until setLoaded is called; it stops repeated
     * requests while the user keeps scrolling.
     */
    private var loading = false
    private var lastVisibleItem = 0
    private var totalItemCount = 0

    val VIEW_TYPE_ITEM = 1
    val VIEW_TYPE_PROGRESS = 0

    /**
     * Number of rows from the end at which the next page is requested.
     */
    private var visibleThreshold = 2

    init {
        if (recyclerView.layoutManager is LinearLayoutManager) {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

            // Requests the next page when scrolling down near the end of the list
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Upward scrolls (dy below zero) and purely horizontal scrolls never request a
                    // page.
                    if (dy > 0) {
                        totalItemCount = linearLayoutManager.itemCount
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()

                        // With 10 rows, the request fires once the last visible position reaches
                        // 8, since 10 <= 8 + 2.
                        if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener?.onLoadMore()
                            }

                            // Set even when no listener is registered, so paging stays blocked
                            // until setLoaded is called.
                            loading = true
                        }
                    }
                }
            })
        }
    }

    fun setLoaded() {
        loading = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_PROGRESS) {
            val binding = DataBindingUtil.inflate<AdapterLoadingBinding>(LayoutInflater.from(parent.context), R.layout.adapter_loading, parent, false)

            return ProgressViewHolder(binding)
        } else if (viewType == VIEW_TYPE_ITEM) {
            val binding = DataBindingUtil.inflate<AdapterTeleApptBinding>(LayoutInflater.from(parent.context), R.layout.adapter_tele_appt, parent, false)

            return ItemViewHolder(binding)
        }

        // Reached only for view types other than the two constants, which getItemViewType never
        // returns.
        throw IllegalArgumentException("Invalid type")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.binding.tvDrName.setText(data.get(position).visitDoctorName.trim())
            holder.binding.tvClinicName.setText(data.get(position).visitClinicName.trim())
            // visitDateTime is parsed with the pattern dd-MM-yyyy HH:mm and reformatted twice,
            // once as a weekday date and once as a 12-hour time.
            holder.binding.tvDate.setText(DateUtils.changeDateFormatWithLocale(data[position].visitDateTime, "dd-MM-yyyy HH:mm", "EEEE d MMM yyyy"))
            holder.binding.tvTime.setText(DateUtils.changeDateFormatWithLocale(data[position].visitDateTime, "dd-MM-yyyy HH:mm", "hh:mm a"))
            holder.binding.ivIcon.setImageURI(Uri.parse(GeneralUtils.getDoctorImage(data[position].visitDoctorCode, data[position].visitDoctorImage)))
            // Used only if the image URI fails to load; gender "1" gets the male drawable and any
            // other value the female one.
            holder.binding.ivIcon.hierarchy.setFailureImage(if (data[position].visitDoctorGender == "1") ctx.getDrawable(R.drawable.ic_doctor_male) else ctx.getDrawable(R.drawable.ic_doctor_female))

            when (type) {
                TeleAppointmentsType.UPCOMING_APPOINTMENT -> {
                    // Upcoming visits without a serial number show the Register button and the
                    // action layout; visits that have one show neither.
                    if (getCheckType(data[position])) {
                        holder.binding.tvJoin.visibility = View.INVISIBLE
                        holder.binding.ivInvoice.visibility = View.INVISIBLE
                        holder.binding.tvRegister.visibility = View.VISIBLE
                        holder.binding.lytActions.visibility = View.VISIBLE
                    } else {
                        holder.binding.tvJoin.visibility = View.INVISIBLE
                        holder.binding.ivInvoice.visibility = View.VISIBLE
                        holder.binding.tvRegister.visibility = View.INVISIBLE
                        holder.binding.lytActions.visibility = View.GONE
                    }
                }
                TeleAppointmentsType.PREVIOUS_APPOINTMENT -> {
                    holder.binding.tvJoin.visibility = View.INVISIBLE
                    holder.binding.ivInvoice.visibility = View.VISIBLE
                    holder.binding.tvRegister.visibility = View.INVISIBLE
                    holder.binding.lytActions.visibility = View.GONE
                }
                else -> {
                }
            }

            // Overrides the invoice visibility set above: the invoice icon appears only when both
            // report name and params are present, whatever the type.
            if (data[position].visitReportName != null && data[position].visitReportParams != null) {
                holder.binding.ivInvoice.visibility = View.VISIBLE
            } else {
                holder.binding.ivInvoice.visibility = View.INVISIBLE
            }

            // The Join button is dimmed to half opacity and disabled unless readyMeetingUrls is
            // exactly 1.
            holder.binding.tvJoin.alpha = if (data[position].readyMeetingUrls == 1) 1F else 0.5F
            holder.binding.tvJoin.isEnabled = data[position].readyMeetingUrls == 1
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Items whose isItem is false act as placeholders that render the loading row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data.get(position).isItem) VIEW_TYPE_ITEM else VIEW_TYPE_PROGRESS
    }

    fun setAdapterActions(adapterActions: AdapterActionListener) {
        this.adapterActions = adapterActions
    }

    /**
     * Passing null leaves any previously set listener in place.
     */
    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener?) {
        if (onLoadMoreListener != null) {
            this.onLoadMoreListener = onLoadMoreListener
        }
    }

    /**
     * Click handlers read adapterPosition at click time, so they follow the row after it is
     * rebound to a different position.
     */
    inner class ItemViewHolder(val binding: AdapterTeleApptBinding) : RecyclerView.ViewHolder(binding.root) {
        init {

            binding.ivInvoice.setOnClickListener {
                adapterActions.showInvoice(it, adapterPosition, data[adapterPosition])
            }

            binding.tvRegister.setOnClickListener {
                adapterActions.registerVisit(it, adapterPosition, data[adapterPosition])
            }

            binding.tvJoin.setOnClickListener {
                adapterActions.joinMeeting(it, adapterPosition, data[adapterPosition])
            }
        }
    }

    inner class ProgressViewHolder(val binding: AdapterLoadingBinding) : RecyclerView.ViewHolder(binding.root) {}

    /**
     * Returns true when the visit has no usable serial: null, empty, or a number not above zero;
     * for example "0" gives true and "12" gives false.
     */
    fun getCheckType(item: TeleAppointmentItem): Boolean {
        if (item.visitSerialNo == null || item.visitSerialNo!!.isEmpty() || item.visitSerialNo!!.toInt() <= 0)
            return true
        return false
    }

    interface AdapterActionListener {
        fun showInvoice(view: View?, index: Int, item: TeleAppointmentItem)
        fun registerVisit(view: View?, index: Int, item: TeleAppointmentItem)
        fun joinMeeting(view: View?, index: Int, item: TeleAppointmentItem)
    }
}
