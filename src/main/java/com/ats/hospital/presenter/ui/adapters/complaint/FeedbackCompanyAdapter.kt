package com.ats.hospital.presenter.ui.adapters.complaint

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.databinding.AdapterFeedbackCompanyBinding
import com.ats.hospital.domain.model.bookApointment.CompanyItem
import com.ats.hospital.utils.LanguageUtils

/**
 * The companies of the feedback screen, named in the app's language, the selected one highlighted.
 * The screen selects the first company by default; a tap hands the company on to the listener.
 */
class FeedbackCompanyAdapter(
    val ctx: Context,
    val data: ArrayList<CompanyItem>,
    private val adapterActions: AdapterActionListener
) : RecyclerView.Adapter<FeedbackCompanyAdapter.ItemViewHolder>() {
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.adapter_feedback_company, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        val selected = position == selectedPosition
        holder.binding.tvCompany.text = if (LanguageUtils.isEng()) item.companyNameEn else item.companyNameAr
        holder.binding.tvCompany.setBackgroundColor(ctx.getColor(if (selected) R.color.primary_color else R.color.white))
        holder.binding.tvCompany.setTextColor(ctx.getColor(if (selected) R.color.white else R.color.secondary_dark_color))
    }

    override fun getItemCount(): Int = data.size

    fun setItemSelected(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(val binding: AdapterFeedbackCompanyBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                // Between a rebind and the next layout the row has no position: the tap is dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    adapterActions.onCompanyClicked(it, adapterPosition, data[adapterPosition])
                }
            }
        }
    }

    interface AdapterActionListener {
        fun onCompanyClicked(view: View, position: Int, item: CompanyItem)
    }
}
