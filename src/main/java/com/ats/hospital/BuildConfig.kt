package com.ats.hospital

/** What the Android Gradle plugin would generate; this Maven build has no such step. */
object BuildConfig {
    const val APPLICATION_ID = "ats.jo.jordanhospital"
}
