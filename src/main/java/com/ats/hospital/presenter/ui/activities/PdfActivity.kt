/*
 * Sets the title from the KEY_FILE_NAME extra, falling back to the pdf string, and routes the back
 * button to the back-press dispatcher. The viewer is added only on the first creation.
 */
package com.ats.hospital.presenter.ui.activities

import android.os.Bundle
import android.view.View
import com.ats.hospital.R
import com.ats.hospital.presenter.ui.fragments.PDFViewerFragment
import com.ats.hospital.utils.FragmentHelper
import dagger.hilt.android.AndroidEntryPoint

/** Hosts PDFViewerFragment with the intent's extras as its arguments, under a bar with back and share. */
@AndroidEntryPoint(BaseActivity::class)
class PdfActivity : Hilt_PdfActivity() {
    /**
     * Assigned in onCreate after setContentView. Nothing here gives it a click listener.
     */
    lateinit var shareButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        setTitle(intent.getStringExtra("KEY_FILE_NAME") ?: getString(R.string.pdf))
        shareButton = findViewById(R.id.iv_share)
        getBackButton().setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // On recreation the FragmentManager restores the viewer itself, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            FragmentHelper.navigateToFragment(this, supportFragmentManager, R.id.pdf_frame_layout,
                PDFViewerFragment().apply { arguments = intent.extras }, false)
        }
    }
}
