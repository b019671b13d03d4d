/*
 * A bottom sheet that offers three choices: take a camera image, pick a gallery image, or choose a
 * PDF file. Each tap is passed to a BottomSheetAction callback, and then the sheet dismisses
 * itself. An optional SHOW_PDF_OPTION argument, read in onViewCreated, can hide the PDF row and
 * its divider. setBottomSheetAction must be called before the user taps an option, because actions
 * is lateinit.
 */
package com.ats.hospital.presenter.ui.fragments.complaint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil

import com.ats.hospital.R
import com.ats.hospital.databinding.BottomsheetSelectFileTypeBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SelectFileTypeBottomSheet : BottomSheetDialogFragment() {
    companion object{
        @JvmStatic
        fun newInstance(bundle: Bundle) : SelectFileTypeBottomSheet{
            return SelectFileTypeBottomSheet().apply {
                arguments=bundle
            }
        }
    }
    lateinit var binding: BottomsheetSelectFileTypeBinding
    lateinit var actions: BottomSheetAction
    /**
     * Defaults to true, so the PDF row stays visible when no arguments or no SHOW_PDF_OPTION key
     * are supplied.
     */
    private var showPDF = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate<BottomsheetSelectFileTypeBinding>(
            inflater, R.layout.bottomsheet_select_file_type, container, false
        )
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a key that is present overrides the default; a missing key leaves showPDF at true.
        arguments?.let { args ->
            if (args.containsKey("SHOW_PDF_OPTION")) {
                showPDF = args.getBoolean("SHOW_PDF_OPTION")
            }
        }

        binding.tvImageCamera.setOnClickListener {
            // The callback runs before dismiss, so the host handles the choice while the sheet is
            // still attached.
            actions.onCameraImageSelected();
            dismiss()
        }

        binding.tvImageGallery.setOnClickListener {
            actions.onGalleryImageSelected()
            dismiss()
        }

        binding.tvPdfType.setOnClickListener {
            actions.onPDFFileTypeSelected()
            dismiss()
        }

        binding.ivClose.setOnClickListener {
            dismiss()
        }

        // This uses binding, so calling showPDFOption before onCreateView has run would throw
        // because binding is still uninitialized.
        showPDFOption(showPDF)
    }

    fun setBottomSheetAction(actions: BottomSheetAction) {
        this.actions = actions
    }

    interface BottomSheetAction {
        fun onGalleryImageSelected();
        fun onCameraImageSelected()
        fun onPDFFileTypeSelected()
    }

    fun showPDFOption(show: Boolean) {
        binding.tvPdfType.isVisible = show
        binding.line2.isVisible = show
    }
}
