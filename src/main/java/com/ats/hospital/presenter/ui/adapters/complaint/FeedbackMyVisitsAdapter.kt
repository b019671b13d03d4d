/*
 * Binds each PatientVisitItem to a card and reports taps through onItemClicked. Null fields leave
 * their text empty.
 */
package com.ats.hospital.presenter.ui.adapters.complaint

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.databinding.AdapterFeedbackMyVisitsBinding
import com.ats.hospital.domain.model.complaint.PatientVisitItem
import com.ats.hospital.utils.DateUtils

/** The patient's visits: doctor, speciality, clinic and when; a tap hands the visit on. */
class FeedbackMyVisitsAdapter(
    val data: ArrayList<PatientVisitItem>,
    val onItemClicked: (PatientVisitItem) -> Unit
) : RecyclerView.Adapter<FeedbackMyVisitsAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.adapter_feedback_my_visits, parent, false))

    /**
     * All four texts are set on every bind, so recycled holders never keep a previous visit's
     * values.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        holder.binding.tvDoctorName.text = item.doctorName
        holder.binding.tvSpeciality.text = item.doctorSpeciality
        holder.binding.tvClinicName.text = item.sectionName
        // A null visitDate gives null text. Otherwise the input pattern is yyyy-MM-dd HH:mm:ss,
        // and the output names the weekday and month on a 12-hour clock, so hour 14 shows as 02
        // PM.
        holder.binding.tvDate.text = item.visitDate?.let {
            DateUtils.changeDateFormatWithLocale(it, input = "yyyy-MM-dd HH:mm:ss", output = "EEEE d MMM yyyy hh:mm a")
        }
    }

    override fun getItemCount(): Int = data.size

    inner class ItemViewHolder(val binding: AdapterFeedbackMyVisitsBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The visit is looked up at tap time, so the callback gets the row's current item.
            binding.root.setOnClickListener { onItemClicked(data[adapterPosition]) }
        }
    }
}
