package com.ats.hospital.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object FragmentHelper {
    /**
     * Shows the fragment in the container, over what it shows (which keeps its view and state);
     * with addToBackStack, back returns to it. A null manager (a detached caller) falls back to
     * the activity's.
     */
    fun navigateToFragment(
        activity: FragmentActivity,
        fragmentManager: FragmentManager?,
        containerId: Int,
        fragment: Fragment,
        addToBackStack: Boolean
    ) {
        val transaction = (fragmentManager ?: activity.supportFragmentManager).beginTransaction()
            .add(containerId, fragment, fragment.javaClass.simpleName)
        if (addToBackStack) transaction.addToBackStack(fragment.javaClass.simpleName)
        transaction.commit()
    }
}
