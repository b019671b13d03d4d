/*
 * Checks the settings screen's biometric switch and its validate checks under Robolectric, with no
 * server. The sensor extension sets whether the activity's BiometricManager reports that it can
 * authenticate. answerPrompt presses a button on the latest AlertDialog and idles the main looper
 * so that the answer takes effect. Each call to settings() opens a fresh settings screen from the
 * home screen.
 */
package com.ats.hospital.presenter

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.ats.hospital.AppRun
import com.ats.hospital.AppRun.screen
import com.ats.hospital.R
import com.ats.hospital.idle
import com.ats.hospital.presenter.ui.fragments.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The application context, used to look up strings and to grant or deny the biometric
     * permission on the shadow application.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The biometric sensor of the screen's device (the system service its activity sees). */
    private fun SettingsFragment.sensor(available: Boolean) {
        Shadow.extract<ShadowBiometricManager>(requireActivity().getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(available)
    }

    private fun settings(): SettingsFragment = AppRun.open(AppRun.home(), R.string.setting).screen()

    private fun answerPrompt(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun switchFlipsOnlyAfterASuccessfulBiometricCheck() {
        val screen = settings()
        screen.sensor(true)
        assertFalse(screen.binding.swBiometric.isChecked)

        screen.binding.lytFingerprint.performClick()
        // A negative answer to the prompt must leave the switch off; only the positive button
        // turns it on.
        answerPrompt(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(screen.binding.swBiometric.isChecked)

        screen.binding.lytFingerprint.performClick()
        answerPrompt(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.binding.swBiometric.isChecked)
        // The flag is stored: the screen opened again shows it on.
        assertTrue(settings().binding.swBiometric.isChecked)
    }

    @Test
    fun noSensorLeavesTheSwitchAsItIs() {
        val screen = settings()
        screen.sensor(false)
        screen.binding.lytFingerprint.performClick()
        // idle() lets any posted work run; with no sensor, no prompt is answered and the switch
        // stays off.
        idle()
        assertFalse(screen.binding.swBiometric.isChecked)
    }

    @Test
    fun validateShowsOnlyTheFirstFailingCheck() {
        val screen = settings()
        val error = screen.binding.tvBioMetricError
        // Both the permission and the sensor are missing here, yet validate must show only the
        // permission message, which is the first check.
        shadowOf(app).denyPermissions(Manifest.permission.USE_BIOMETRIC)
        screen.sensor(false)
        assertFalse(screen.validate())
        // The error text carries a leading asterisk before the string resource.
        assertEquals("*" + app.getString(R.string.biometric_error_permission_not_granted), error.text.toString())
        assertEquals(View.VISIBLE, error.visibility)

        // With the permission granted but the sensor still off, the next failing check (hardware
        // not supported) replaces the text.
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        assertFalse(screen.validate())
        assertEquals("*" + app.getString(R.string.biometric_error_hardware_not_supported), error.text.toString())

        screen.sensor(true)
        // Once the permission and the sensor are both in place, validate passes.
        assertTrue(screen.validate())
    }
}
