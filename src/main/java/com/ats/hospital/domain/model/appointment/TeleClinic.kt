package com.ats.hospital.domain.model.appointment

/** A tele-clinic: clinicName is "name\ntime"; clinicStatus 1 means it can be chosen. */
data class TeleClinic(val clinicName: String, val clinicStatus: Int, var selected: Boolean = false)
