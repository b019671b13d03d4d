package com.ats.hospital.presenter.ui.fragments

import io.vrinda.kotlinpermissions.PermissionFragment

/** The screens' base: it gives them requestPermissions(Array<String>, PermissionCallBack). */
open class BaseFragment : PermissionFragment()
