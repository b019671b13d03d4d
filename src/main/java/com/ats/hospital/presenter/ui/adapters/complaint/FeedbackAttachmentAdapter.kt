/*
 * RecyclerView adapter over a list the caller owns. PDFs show a fixed icon, and other files load
 * their URI through Fresco. Taps on a row or on its delete button go to the AdapterActions set by
 * setAdapterActions. Deleting takes two steps: the adapter only reports the tap, and the caller
 * then calls removeItem.
 */
package com.ats.hospital.presenter.ui.adapters.complaint

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.databinding.AdapterFeedbackImagesBinding
import com.ats.hospital.presenter.models.FeedbackAttachmentFile

/** The attached files as thumbnails; with canDelete each has a delete button. */
open class FeedbackAttachmentAdapter(
    val ctx: Context,
    val data: ArrayList<FeedbackAttachmentFile>,
    val canDelete: Boolean
) : RecyclerView.Adapter<FeedbackAttachmentAdapter.ItemViewHolder>() {

    /**
     * Must be set before the first tap, because a tap without it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapterActions: AdapterActions

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.adapter_feedback_images, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        // Any fileType other than "PDF", such as "IMAGE", is treated as an image URI.
        if (item.fileType == "PDF") {
            holder.binding.ivImage.setActualImageResource(R.drawable.ic_attach_pdf)
        } else {
            holder.binding.ivImage.setImageURI(item.fileURI, null)
        }
        // Set on every bind because holders are recycled.
        holder.binding.ivDelete.visibility = if (canDelete) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = data.size

    fun setAdapterActions(adapterActions: AdapterActions) {
        this.adapterActions = adapterActions
    }

    /** Removes the file from the list the adapter was given. */
    fun removeItem(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows after the removed one so their shown positions shift. For example,
        // removing position 1 of 4 leaves 3 items and refreshes positions 1 and 2, a count of 3 -
        // 1 = 2.
        notifyItemRangeChanged(position, data.size - position)
    }

    inner class ItemViewHolder(val binding: AdapterFeedbackImagesBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // A row that has just been removed, or not laid out since a rebind, has no position: a
            // tap on it is dropped.
            binding.root.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION)
                    adapterActions.onAttachmentClicked(it, data[adapterPosition], adapterPosition)
            }
            binding.ivDelete.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION)
                    adapterActions.onDeleteMediaClicked(data[adapterPosition], adapterPosition)
            }
        }
    }

    /**
     * The positions passed are the adapter positions at tap time, fit to hand to removeItem.
     */
    interface AdapterActions {
        fun onAttachmentClicked(view: View, item: FeedbackAttachmentFile, position: Int)
        fun onDeleteMediaClicked(file: FeedbackAttachmentFile, position: Int)
    }
}
