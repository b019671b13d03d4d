/*
 * Holds the message the empty-list layout shows through emptyErrorHint.
 */
package com.ats.hospital.presenter.viewmodels.base

data class EmptyListModel(val message: String)
