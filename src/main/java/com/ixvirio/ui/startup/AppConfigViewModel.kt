/*
 * Loads the remote app config when created and again on demand, and exposes the result as an
 * observable UI state. Each load fetches the config, sets up the reward ads with it, compares the
 * installed version with the remote one, and decides whether the update or home dialog shows. A
 * refresh replaces only the config and keeps the current dialog flags. The click handlers read the
 * config held in state, so they do nothing useful before the first load succeeds.
 */
package com.ixvirio.ui.startup

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvirio.AppConfig
import com.ixvirio.ads.RewardAdManager
import com.ixvirio.data.repository.AppConfigRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppConfigViewModel(
    private val repository: AppConfigRepository,
    private val rewardAdManager: RewardAdManager,
    context: Context
) : ViewModel() {

    /**
     * Only the application context is kept, since the ViewModel can outlive the context it was
     * given.
     */
    private val appContext = context.applicationContext

    private val _state = MutableStateFlow(AppConfigUiState())
    val state: StateFlow<AppConfigUiState> = _state.asStateFlow()

    private var configLoadJob: Job? = null

    init {
        loadConfig(showDialogs = true)
    }

    fun refreshConfig() {
        loadConfig(showDialogs = false)
    }

    private fun loadConfig(showDialogs: Boolean) {
        // While a load is running, further calls are dropped along with their showDialogs value,
        // so a refresh during the first load does nothing.
        if (configLoadJob?.isActive == true) return
        configLoadJob = viewModelScope.launch {
            // A failed fetch or a null result ends the job quietly and leaves the state unchanged.
            val config = runCatching {
                repository.fetch()
            }.getOrNull() ?: return@launch

            rewardAdManager.initialize(config)

            // The installed app version is compared against the one announced remotely.
            val hasNewVersion = compareVersions(AppConfig.VERSION, config.version) < 0
            val goPackageName = config.goPackageName.takeIf {
                it.isNotBlank()
            }

            // This is true only when the package name is not blank and the package manager returns
            // a launch intent for it.
            val goInstalled = goPackageName?.let { appContext.packageManager.getLaunchIntentForPackage(it) } != null

            val showUpdate = hasNewVersion && canOpenUpdateTarget(goInstalled, config.link)

            val current = _state.value
            // The home dialog shows only when the update dialog does not, so at most one of them
            // is visible after a load.
            _state.value = current.copy(
                config = config,
                updateVisible = if (showDialogs) showUpdate else current.updateVisible,
                homeVisible = if (showDialogs) !showUpdate && config.isHomeDialogEnabled else current.homeVisible
            )

            // The launch is reported only on the first load, and only when no newer version
            // exists; any failure is ignored.
            if (showDialogs && !hasNewVersion) {
                viewModelScope.launch {
                    runCatching { repository.reportLaunch() }
                }
            }
        }
    }

    fun onUpdateClick() {
        val config = _state.value.config ?: return
        val goPackageName = config.goPackageName.takeIf { it.isNotBlank() }
        val launchIntent = goPackageName?.let { appContext.packageManager.getLaunchIntentForPackage(it) }

        // If the package can be launched, it is opened; otherwise the configured link is opened in
        // a browser.
        if (launchIntent != null) {
            _state.value = _state.value.copy(launchingUpdate = true)
            viewModelScope.launch {
                delay(900)
                runCatching {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    appContext.startActivity(launchIntent)
                }
                // The flag is cleared even if starting the activity throws, because runCatching
                // absorbs the error.
                _state.value = _state.value.copy(launchingUpdate = false)
            }
        } else {
            openHttpLink(config.link)
        }
    }

    fun onHomeButtonClick() {
        // With no config loaded, the link is empty, so openHttpLink ignores it, but the dialog is
        // still hidden.
        val link = _state.value.config?.homeLink.orEmpty()
        openHttpLink(link)
        _state.value = _state.value.copy(
            homeVisible = false
        )
    }

    private fun openHttpLink(link: String) {
        val url = link.trim()
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) return
        runCatching {
            appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
