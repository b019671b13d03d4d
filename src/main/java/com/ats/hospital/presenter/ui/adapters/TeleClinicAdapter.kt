/*
 * Shows a selectable list of tele-clinics as cards, where one clinic at a time is highlighted and
 * the newly highlighted card blinks after selection. selectItem marks a single item selected and
 * raises the animate flag. The next bind of a selected row consumes that flag and starts the
 * blink. Taps on enabled cards (clinicStatus 1) go to AdapterActionListener, which must be set
 * with setAdapterActions first.
 */
package com.ats.hospital.presenter.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.databinding.AdapterTeleClinicBinding
import com.ats.hospital.domain.model.appointment.TeleClinic

class TeleClinicAdapter(
    val ctx: Context, val data: ArrayList<TeleClinic>
                       ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private lateinit var adapterActions: AdapterActionListener

    /**
     * One-shot flag set by selectItem and cleared by the first selected row bound afterwards, so a
     * later rebind does not blink again.
     */
    var animate = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<AdapterTeleClinicBinding>(LayoutInflater.from(parent.context), R.layout.adapter_tele_clinic, parent, false)

        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemViewHolder

        // clinicName holds the clinic name and the time separated by a newline; the text before
        // the first newline is shown as the name and the text after it as the time.
        holder.binding.tvClinicName.setText(data.get(position).clinicName.split("\n").get(0))

        holder.binding.tvTime.setText(data.get(position).clinicName.split("\n").get(1))
        if (data.get(position).selected) {
            holder.binding.cardView.setCardBackgroundColor(ctx.getColor(R.color.primary_color))

            holder.binding.tvClinicName.setTextColor(ctx.getColor(R.color.white))
            holder.binding.tvTime.setTextColor(ctx.getColor(R.color.white))
            holder.binding.ivIcon.setColorFilter(ctx.getResources().getColor(R.color.white))
            holder.binding.ivIcon1.setColorFilter(ctx.getResources().getColor(R.color.white))


            if (animate) {
                animate(holder.binding.cardView)
                animate = false
            }
        } else {
            holder.binding.ivIcon.setColorFilter(ctx.getResources().getColor(R.color.primary_color))
            holder.binding.ivIcon1.setColorFilter(ctx.getResources().getColor(R.color.primary_color))
            holder.binding.tvClinicName.setTextColor(ctx.getColor(R.color.secondary_dark_color))
            holder.binding.tvTime.setTextColor(ctx.getColor(R.color.secondary_dark_color))
            // Unselected clinics with a status other than 1 are shown in the disabled color and
            // cannot be clicked.
            holder.binding.cardView.isEnabled = data[position].clinicStatus == 1
            holder.binding.cardView.setCardBackgroundColor(ctx.getColorStateList(if (data[position].clinicStatus == 1) R.color.white else R.color.disabled_color))
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setAdapterActions(adapterActions: AdapterActionListener) {
        this.adapterActions = adapterActions
    }

    inner class ItemViewHolder(val binding: AdapterTeleClinicBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                // Clicks on rows whose clinicStatus is not 1, or that have no position between a
                // rebind and the next layout, are dropped.
                if (adapterPosition != RecyclerView.NO_POSITION && data[adapterPosition].clinicStatus == 1) {
                    adapterActions.onItemClicked(it, adapterPosition, data[adapterPosition])
                }
            }
        }
    }

    interface AdapterActionListener {
        fun onItemClicked(view: View?, index: Int, item: TeleClinic)
    }


    /*For selected Index*/


    fun selectItem(position: Int) {
        // Clears every other selection so at most one item is selected; notifyDataSetChanged then
        // rebinds all rows so the old highlight is removed.
        for (item in data) {
            item.selected = false
        }
        data[position].selected = true
        animate = true
        notifyDataSetChanged()
    }

    /**
     * Fades from full to 30% opacity and back at 450 ms per pass; a repeat count of 3 in REVERSE
     * mode gives four passes, about 1.8 seconds, ending at full opacity.
     */
    fun animate(view: View) {
        val FADE_OUT = AlphaAnimation(1F, 0.3F)
        FADE_OUT.setDuration(450)
        FADE_OUT.setInterpolator(LinearInterpolator())
        FADE_OUT.setRepeatCount(3)
        FADE_OUT.setRepeatMode(AlphaAnimation.REVERSE)
        view.startAnimation(FADE_OUT)
    }
}
