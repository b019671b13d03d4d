package com.ats.hospital.presenter.ui.activities

import android.os.Bundle
import android.view.View
import com.ats.hospital.R
import com.ats.hospital.utils.FragmentHelper
import dagger.hilt.android.AndroidEntryPoint

/** Hosts the one screen named by the intent (KEY_SCREEN, a fragment class name) under a title bar. */
@AndroidEntryPoint(BaseActivity::class)
class SharedActivity : Hilt_SharedActivity() {
    // The screens use both forms: `backButton` and `getBackButton()`.
    val backButton: View
        @JvmName("backButtonView") get() = getBackButton()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shared)
        getBackButton().setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(KEY_SCREEN)!!)
            FragmentHelper.navigateToFragment(this, supportFragmentManager, R.id.shared_frame_layout, fragment, false)
        }
    }

    companion object {
        const val KEY_SCREEN = "KEY_SCREEN"
    }
}
