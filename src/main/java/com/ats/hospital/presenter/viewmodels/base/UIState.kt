/*
 * The states of BaseViewModel.uiState, which starts at NONE.
 */
package com.ats.hospital.presenter.viewmodels.base

enum class UIState {
    NONE, LOADING, SUCCESS, EMPTY_LIST, SERVER_ERROR, NETWORK_ERROR
}
