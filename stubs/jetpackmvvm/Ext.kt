// Stand-in for JetpackMvvm's extensions (not served by the registry), written for this app:
// requests run off the main thread and deliver on it; navigation helpers.
package me.hgj.jetpackmvvm.ext

import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.BaseResponse
import me.hgj.jetpackmvvm.network.ExceptionHandle
import me.hgj.jetpackmvvm.state.ResultState

/** Runs [block] off the main thread; a response whose code is not success becomes an AppException. */
private suspend fun <T> checked(block: suspend () -> BaseResponse<T>): T {
    val response = withContext(Dispatchers.IO) { block() }
    if (!response.isSucces()) throw AppException(response.getResponseCode(), response.getResponseMsg())
    return response.getResponseData()
}

fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    resultState: MutableLiveData<ResultState<T>>,
    isShowDialog: Boolean = false,
    loadingMessage: String = "请求网络中..."
) {
    if (isShowDialog) resultState.value = ResultState.onAppLoading(loadingMessage)
    viewModelScope.launch {
        resultState.value = try {
            ResultState.onAppSuccess(checked(block))
        } catch (e: Throwable) {
            ResultState.onAppError(ExceptionHandle.handleException(e))
        }
    }
}

fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    finish: () -> Unit = {}
) {
    viewModelScope.launch {
        try {
            val data = checked(block)
            success(data)
        } catch (e: Throwable) {
            error(ExceptionHandle.handleException(e))
        } finally {
            finish()
        }
    }
}

/** Runs [block] off the main thread and hands its result or failure to the main thread. */
fun <T> BaseViewModel.launch(block: () -> T, success: (T) -> Unit, error: (Throwable) -> Unit = {}) {
    viewModelScope.launch {
        runCatching { withContext(Dispatchers.IO) { block() } }.onSuccess(success).onFailure(error)
    }
}

fun <T> Fragment.parseState(
    resultState: ResultState<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null
) {
    // Loading does nothing here, whereas JetpackMvvm's parseState shows its loading dialog for it
    // and dismisses that dialog on success or error.
    when (resultState) {
        is ResultState.Loading -> Unit
        is ResultState.Success -> onSuccess(resultState.data)
        is ResultState.Error -> onError?.invoke(resultState.error)
    }
}

fun Fragment.nav(): NavController = NavHostFragment.findNavController(this)

/** Each navigation host's last navigation time. */
private val lastNavTimes = java.util.WeakHashMap<NavController, Long>()

/** Navigates by action id, ignoring a repeat within [interval] ms (a double tap). */
fun NavController.navigateAction(resId: Int, bundle: Bundle? = null, interval: Long = 500) {
    val now = SystemClock.uptimeMillis()
    val last = lastNavTimes[this]
    if (last != null && now - last < interval) return
    lastNavTimes[this] = now
    navigate(resId, bundle)
}
