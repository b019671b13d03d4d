package com.ats.hospital.presenter.ui.dialogs

import androidx.fragment.app.DialogFragment

/** The app's dialogs' base. */
open class BaseDialog : DialogFragment()
