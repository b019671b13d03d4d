// Stand-in for Resource of com.mindorks.retrofit.coroutines.utils (not served by Maven):
// a result holder (status, data, message) with one factory per Status.
package com.mindorks.retrofit.coroutines.utils

data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(msg: String?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, msg)
        fun <T> failure(msg: String?, data: T? = null): Resource<T> = Resource(Status.FAILURE, data, msg)
        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null)
        fun <T> networkError(data: T? = null): Resource<T> = Resource(Status.NETWORK_ERROR, data, null)
        fun <T> none(data: T? = null): Resource<T> = Resource(Status.NONE, data, null)
    }
}
