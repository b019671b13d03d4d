package com.ats.hospital.presenter.viewmodels.base

import androidx.databinding.Bindable
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ats.hospital.BR

/**
 * What every screen's view model shares. Data binding observes it: the state layouts follow
 * uiState. The screens use both call forms, `vm.uiState = x` and `vm.setUiState(x)` (likewise
 * for emptyLayoutCallbacks), so each property's setter has another JVM name.
 */
open class BaseViewModel(
    emptyLayoutCallbacks: EmptyLayoutCallbacks?,
    val validationCallbacks: ValidationCallbacks,
) : ViewModel(), Observable {
    private val callbacks = PropertyChangeRegistry()

    @get:Bindable
    @set:JvmName("setUiStateValue")
    var uiState: UIState = UIState.NONE
        set(value) {
            field = value
            callbacks.notifyCallbacks(this, BR.uiState, null)
        }

    fun setUiState(state: UIState) {
        uiState = state
    }

    val serverErrorHint = MutableLiveData<ServerErrorModel>()
    val emptyErrorHint = MutableLiveData<EmptyListModel>()

    @set:JvmName("setEmptyLayoutCallbacksValue")
    var emptyLayoutCallbacks: EmptyLayoutCallbacks? = emptyLayoutCallbacks

    fun setEmptyLayoutCallbacks(callbacks: EmptyLayoutCallbacks) {
        emptyLayoutCallbacks = callbacks
    }

    fun onNoInternetRetryClicked() {
        emptyLayoutCallbacks?.onNoInternetRetryClicked()
    }

    fun onServerErrorRetryClicked() {
        emptyLayoutCallbacks?.onServerErrorRetryClicked()
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) = callbacks.add(callback)

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) = callbacks.remove(callback)

    companion object {
        /** The ViewModelProvider.Factory each view model's provideFactory returns. */
        fun <VM : ViewModel> factoryOf(create: () -> VM) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
        }
    }
}
