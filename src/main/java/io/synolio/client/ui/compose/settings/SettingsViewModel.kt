/*
 * Connects the settings screen to ServiceClient and SettingsRepository. It passes their flows
 * through unchanged and turns button presses into connect, disconnect, remote connect and login
 * calls. message holds the one error text the screen shows, and each connect attempt clears it
 * before starting.
 */
package io.synolio.client.ui.compose.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.synolio.client.api.ConnectionInfo
import io.synolio.client.api.ServiceClient
import io.synolio.client.settings.SettingsRepository
import io.synolio.client.utils.SessionState
import io.synolio.client.webrtc.model.RemoteId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val serviceClient: ServiceClient,
    private val settings: SettingsRepository,
) : ViewModel() {
    val sessionState: StateFlow<SessionState> = serviceClient.sessionState
    val connectionInfo: StateFlow<ConnectionInfo?> = settings.connectionInfo
    val remoteId: StateFlow<String> = settings.webrtcRemoteId
    val signalingServerUrl: StateFlow<String> = settings.signalingServerUrl

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    fun connect(host: String, port: Int, isTls: Boolean) {
        _message.value = null
        // Only the host is trimmed; the port comes in already parsed by the screen.
        serviceClient.connect(ConnectionInfo(host.trim(), port, isTls))
    }

    fun disconnect() = serviceClient.disconnect()

    fun connectWebRTC(remoteId: String, signalingServerUrl: String) {
        // When parsing fails, only the message is set: nothing is saved and no connection starts.
        val parsed = RemoteId.parse(remoteId)
        if (parsed == null) {
            _message.value = "Invalid remote ID"
            return
        }
        _message.value = null
        // The parsed raw ID and the trimmed server URL are saved before connecting, so they stay
        // stored even if the connection later fails.
        settings.setWebrtcRemoteId(parsed.rawId)
        settings.setSignalingServerUrl(signalingServerUrl.trim())
        serviceClient.connectWebRTC(parsed)
    }

    fun login(username: String, password: String) {
        // login suspends, so it runs in viewModelScope. The username is trimmed but the password
        // is sent as typed.
        viewModelScope.launch { serviceClient.login(username.trim(), password) }
    }
}
