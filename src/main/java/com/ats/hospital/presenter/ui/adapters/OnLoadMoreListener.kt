/*
 * A single callback, onLoadMore, that takes and returns nothing. Implementers decide what loading
 * means.
 */
package com.ats.hospital.presenter.ui.adapters

interface OnLoadMoreListener {
    fun onLoadMore()
}
