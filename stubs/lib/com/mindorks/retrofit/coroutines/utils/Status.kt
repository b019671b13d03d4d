// Stand-in for the Status enum of com.mindorks.retrofit.coroutines.utils (not served by Maven):
// the states a Resource can be in, as the app's view models and fragments switch on them.
package com.mindorks.retrofit.coroutines.utils

enum class Status { SUCCESS, ERROR, LOADING, FAILURE, NONE, NETWORK_ERROR }
