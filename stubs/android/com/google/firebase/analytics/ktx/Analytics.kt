/*
 * Plain stand-in for Firebase Analytics, a tracking service that is not rebuilt here: MainActivity
 * only asks for the instance, and it records nothing.
 */
package com.google.firebase.analytics.ktx

import com.google.firebase.ktx.Firebase

object FirebaseAnalytics

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics
