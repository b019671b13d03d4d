/*
 * The three kinds of user: patient, doctor and guest.
 */
package com.ats.hospital.presenter.models

enum class UserTypes {
    PATIENT, DOCTOR, GUEST
}
