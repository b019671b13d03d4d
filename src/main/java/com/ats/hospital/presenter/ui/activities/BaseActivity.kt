package com.ats.hospital.presenter.ui.activities

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ats.hospital.R

/** The title bar every screen's layout includes: its title follows setTitle, and its back button. */
open class BaseActivity : AppCompatActivity() {
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    fun getBackButton(): View = findViewById<View>(R.id.iv_back)

    fun showBackButton(show: Boolean) {
        getBackButton().visibility = if (show) View.VISIBLE else View.GONE
    }
}
