/*
 * Binds each LookupItem to one text row and reports taps through the onItemClicked lambda given at
 * construction. The list is shown as passed, and there are no update methods.
 */
package com.ats.hospital.presenter.ui.adapters.complaint

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.databinding.AdapterFeedbackLookupBinding
import com.ats.hospital.domain.model.complaint.LookupItem
import com.ats.hospital.utils.LanguageUtils

/** Lookup rows (feedback or complaint types), named in the app's language; a tap hands the item on. */
class FeedbackLookupAdapter(
    val data: ArrayList<LookupItem>,
    val onItemClicked: (LookupItem) -> Unit
) : RecyclerView.Adapter<FeedbackLookupAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.adapter_feedback_lookup, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        // LanguageUtils.isEng() is read at each bind, so rows rebound after a language change show
        // the other name.
        holder.binding.tvName.text = if (LanguageUtils.isEng()) item.lookupNameEN else item.lookupNameAr
    }

    override fun getItemCount(): Int = data.size

    inner class ItemViewHolder(val binding: AdapterFeedbackLookupBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The item is looked up at tap time, so the callback gets whatever data holds at the
            // row's current position.
            binding.root.setOnClickListener { onItemClicked(data[adapterPosition]) }
        }
    }
}
