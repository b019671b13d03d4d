/*
 * The sheet requests the support categories from the repository as soon as its view is built. It
 * collects the answers in a coroutine bound to the view's lifecycle. A successful answer becomes
 * the list's adapter, and a tapped row hands its TypeResponse to the listener set through
 * setBottomSheetAction and then dismisses the sheet. The adapter and its holder are inner classes
 * so they can reach that listener and dismiss.
 */
package com.ats.hospital.presenter.ui.fragments.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ats.hospital.R
import com.ats.hospital.data.repository.HospitalRepository
import com.ats.hospital.databinding.AdapterSupportBinding
import com.ats.hospital.databinding.BottomsheetSupportCategoriesBinding
import com.ats.hospital.domain.model.support.TypeResponse
import com.ats.hospital.utils.MessageHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mindorks.retrofit.coroutines.utils.Status
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Lists the support categories from the server; a tap hands the category back and closes. */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class SupportCategoriesBottomSheet : Hilt_SupportCategoriesBottomSheet() {
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): SupportCategoriesBottomSheet {
            return SupportCategoriesBottomSheet().apply {
                arguments = bundle
            }
        }
    }

    @Inject
    lateinit var repository: HospitalRepository
    lateinit var binding: BottomsheetSupportCategoriesBinding
    /**
     * Must be set before a row is tapped, because the click handler reads it.
     */
    lateinit var actions: BottomSheetAction

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottomsheet_support_categories, container, false)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The collection stops when the sheet's view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            repository.request { getSupportCategories() }.collect {
                when (it.status) {
                    // Expects data on every SUCCESS; the !! throws otherwise.
                    Status.SUCCESS -> binding.recyclerView.adapter = CategoriesAdapter(it.data!!)
                    // LOADING shows nothing. Every other status shows the answer's message, or the
                    // no-internet text when the message is null.
                    Status.LOADING -> {}
                    else -> MessageHelper.showErrorMessage(requireContext(), it.message ?: getString(R.string.no_internet_connection))
                }
            }
        }
        return binding.root
    }

    fun setBottomSheetAction(actions: BottomSheetAction) {
        this.actions = actions
    }

    interface BottomSheetAction {
        fun onSupportCategorySelected(item: TypeResponse)
    }

    inner class CategoriesAdapter(val data: List<TypeResponse>) : RecyclerView.Adapter<CategoriesAdapter.ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.adapter_support, parent, false))

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // Only the category's name is shown.
            holder.binding.tvName.text = data[position].name
        }

        override fun getItemCount() = data.size

        inner class ItemViewHolder(val binding: AdapterSupportBinding) : RecyclerView.ViewHolder(binding.root) {
            init {
                binding.root.setOnClickListener {
                    // The position is read at tap time, so the item matches the row as it is
                    // currently bound.
                    actions.onSupportCategorySelected(data[adapterPosition])
                    // The listener runs before the sheet dismisses.
                    dismiss()
                }
            }
        }
    }
}
