/*
 * Reads every stored setting once, at construction, into a StateFlow; each setter updates the flow
 * first and then writes the same value to shared preferences. Readers see a change at once, while
 * apply writes it to disk in the background. Values that are not plain strings are encoded as
 * strings: connection info as JSON, the theme by enum name, and the player order as comma-joined
 * ids.
 */
package io.synolio.client.settings

import android.content.Context
import io.synolio.client.api.ConnectionInfo
import io.synolio.client.ui.theme.ThemeSetting
import io.synolio.client.utils.myJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app's stored settings, each readable as a StateFlow and written through its setter.
 */
class SettingsRepository(context: Context) {
    /**
     * Private mode means only this app can read the file.
     */
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Decoded from the JSON that updateConnectionInfo stores; null when nothing is stored.
     */
    private val _connectionInfo = MutableStateFlow(
        prefs.getString(KEY_CONNECTION_INFO, null)?.let { myJson.decodeFromString<ConnectionInfo>(it) }
    )
    val connectionInfo: StateFlow<ConnectionInfo?> = _connectionInfo.asStateFlow()

    private val _lastConnectionMode = MutableStateFlow(prefs.getString(KEY_LAST_MODE, null))
    val lastConnectionMode: StateFlow<String?> = _lastConnectionMode.asStateFlow()

    private val _webrtcRemoteId = MutableStateFlow(prefs.getString(KEY_REMOTE_ID, "") ?: "")
    val webrtcRemoteId: StateFlow<String> = _webrtcRemoteId.asStateFlow()

    private val _signalingServerUrl = MutableStateFlow(prefs.getString(KEY_SIGNALING_URL, "") ?: "")
    val signalingServerUrl: StateFlow<String> = _signalingServerUrl.asStateFlow()

    private val _token = MutableStateFlow(prefs.getString(KEY_TOKEN, null))
    val token: StateFlow<String?> = _token.asStateFlow()

    /**
     * Stored by enum name; with nothing stored, the theme follows the system.
     */
    private val _theme = MutableStateFlow(
        prefs.getString(KEY_THEME, null)?.let { ThemeSetting.valueOf(it) } ?: ThemeSetting.FollowSystem
    )
    val theme: StateFlow<ThemeSetting> = _theme.asStateFlow()

    /**
     * Example: a stored "a,,b" reads as [a, b]; no stored value gives null, which leaves the
     * players unsorted.
     */
    private val _playersSorting = MutableStateFlow(
        prefs.getString(KEY_PLAYERS_SORTING, null)?.split(",")?.filter { it.isNotEmpty() }
    )
    val playersSorting: StateFlow<List<String>?> = _playersSorting.asStateFlow()

    /**
     * Passing null removes the stored key, as putString with a null value does.
     */
    fun updateConnectionInfo(connectionInfo: ConnectionInfo?) {
        _connectionInfo.value = connectionInfo
        prefs.edit().putString(KEY_CONNECTION_INFO, connectionInfo?.let { myJson.encodeToString(it) }).apply()
    }

    fun setLastConnectionMode(mode: String?) {
        _lastConnectionMode.value = mode
        prefs.edit().putString(KEY_LAST_MODE, mode).apply()
    }

    fun setWebrtcRemoteId(remoteId: String) {
        _webrtcRemoteId.value = remoteId
        prefs.edit().putString(KEY_REMOTE_ID, remoteId).apply()
    }

    fun setSignalingServerUrl(url: String) {
        _signalingServerUrl.value = url
        prefs.edit().putString(KEY_SIGNALING_URL, url).apply()
    }

    /**
     * A null token removes the stored one, so the next connection does not log in on its own.
     */
    fun setToken(token: String?) {
        _token.value = token
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    fun setTheme(theme: ThemeSetting) {
        _theme.value = theme
        prefs.edit().putString(KEY_THEME, theme.name).apply()
    }

    /**
     * Ids are joined with commas, the form the reader above splits.
     */
    fun updatePlayersSorting(playerIds: List<String>) {
        _playersSorting.value = playerIds
        prefs.edit().putString(KEY_PLAYERS_SORTING, playerIds.joinToString(",")).apply()
    }

    private companion object {
        const val KEY_CONNECTION_INFO = "connection_info"
        const val KEY_LAST_MODE = "last_connection_mode"
        const val KEY_REMOTE_ID = "webrtc_remote_id"
        const val KEY_SIGNALING_URL = "webrtc_signaling_url"
        const val KEY_TOKEN = "auth_token"
        const val KEY_THEME = "theme"
        const val KEY_PLAYERS_SORTING = "players_sorting"
    }
}
