package com.ats.hospital.utils

import android.content.Context
import com.ats.hospital.App
import com.ats.hospital.domain.model.profile.PatientAccount
import com.ats.hospital.presenter.models.UserTypes
import com.google.gson.Gson

/** The app's settings and the signed-in user, kept in SharedPreferences (sign-in writes them). */
object DataHelper {
    const val DEFAULT_SERVER_ROOT = "https://app.hospital.example/carewaremob/"

    private val prefs get() = App.appContext.getSharedPreferences("hospital_data", Context.MODE_PRIVATE)

    /** The hospital server's root URL, ending in "/". */
    var serverRoot: String
        get() = prefs.getString("SERVER_ROOT", DEFAULT_SERVER_ROOT)!!
        set(value) = prefs.edit().putString("SERVER_ROOT", value).apply()

    var currentUserType: UserTypes
        get() = UserTypes.valueOf(prefs.getString("USER_TYPE", UserTypes.PATIENT.name)!!)
        set(value) = prefs.edit().putString("USER_TYPE", value.name).apply()

    /** The fingerprint-login flag is kept per user type: doctors and everyone else. */
    fun isFingerprintEnabled(isDoc: Boolean): Boolean =
        prefs.getBoolean(fingerprintKey(isDoc), false)

    fun setFingerprintEnabled(isDoc: Boolean, enabled: Boolean) =
        prefs.edit().putBoolean(fingerprintKey(isDoc), enabled).apply()

    private fun fingerprintKey(isDoc: Boolean) = if (isDoc) "FINGERPRINT_DOCTOR" else "FINGERPRINT_PATIENT"

    fun getSelectedPatientAccount(): PatientAccount? =
        prefs.getString("SELECTED_PATIENT", null)?.let { Gson().fromJson(it, PatientAccount::class.java) }

    fun setSelectedPatientAccount(account: PatientAccount) =
        prefs.edit().putString("SELECTED_PATIENT", Gson().toJson(account)).apply()
}
