/*
 * Shows the splash layout, starts MainActivity and finishes at once, so pressing back from the
 * home does not return here.
 */
package com.ats.hospital.presenter.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ats.hospital.R

/** The launcher and the notifications' target: opens the home. */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
