/*
 * Builds a ListView from pairs of a string resource and a fragment class. A tap passes the chosen
 * fragment's class name to SharedActivity, which instantiates it by that name.
 */
package com.ats.hospital.presenter.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.ats.hospital.R
import com.ats.hospital.presenter.ui.fragments.SettingsFragment
import com.ats.hospital.presenter.ui.fragments.attachments.AddProfileAttachments
import com.ats.hospital.presenter.ui.fragments.complaint.AddFeedbackFragment
import com.ats.hospital.presenter.ui.fragments.general.HealthTrackerFragment
import com.ats.hospital.presenter.ui.fragments.general.LocationFragment
import com.ats.hospital.presenter.ui.fragments.support.AddSupportRequestFragment

/** The home: lists the screens and opens each in SharedActivity. */
class MainActivity : BaseActivity() {
    /**
     * The list position indexes this list directly, so each label stays paired with its target.
     * Every class needs a no-argument constructor for the FragmentFactory.
     */
    val screens = listOf(
        R.string.setting to SettingsFragment::class.java,
        R.string.health_tracker to HealthTrackerFragment::class.java,
        R.string.location to LocationFragment::class.java,
        R.string.feedback to AddFeedbackFragment::class.java,
        R.string.service_cate_facility_services to AddSupportRequestFragment::class.java,
        R.string.add_attachments to AddProfileAttachments::class.java,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setTitle(getString(R.string.app_name))
        // This is the root screen, so the title bar's back button is hidden.
        showBackButton(false)
        val list = findViewById<ListView>(R.id.listview)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, screens.map { getString(it.first) })
        // The class name goes into the extra as a string; tapping position 2, for example, sends
        // LocationFragment's full name.
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, SharedActivity::class.java).putExtra(SharedActivity.KEY_SCREEN, screens[position].second.name))
        }
    }

}
