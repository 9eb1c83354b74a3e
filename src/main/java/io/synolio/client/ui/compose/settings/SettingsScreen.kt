/*
 * Builds the settings page: the connection state line, a direct server form, a remote ID form, an
 * account login shown only while connected, and the theme choice. Form fields are local saveable
 * state seeded once from stored settings, and edits reach the view model only when a button is
 * pressed. The session state, the error message and the theme are collected from two view models
 * and decide which sections and buttons appear.
 */
package io.synolio.client.ui.compose.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.synolio.client.ui.compose.common.sessionStateText
import io.synolio.client.ui.theme.ThemeSetting
import io.synolio.client.ui.theme.ThemeViewModel
import io.synolio.client.utils.AuthProcessState
import io.synolio.client.utils.SessionState
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val viewModel = koinViewModel<SettingsViewModel>()
    val themeViewModel = koinViewModel<ThemeViewModel>()
    val session by viewModel.sessionState.collectAsStateWithLifecycle()
    val message by viewModel.message.collectAsStateWithLifecycle()
    // theme is a plain Flow without a current value, so FollowSystem is shown until the first
    // stored value arrives.
    val theme by themeViewModel.theme.collectAsStateWithLifecycle(ThemeSetting.FollowSystem)
    // Only used as the seed of the saveable fields below. Because those have no keys, a later
    // change of the stored connection does not replace text the user has typed.
    val stored = viewModel.connectionInfo.value
    // Host and port start empty when nothing is stored, and port shows the stored number as text.
    var host by rememberSaveable { mutableStateOf(stored?.host ?: "") }
    var port by rememberSaveable { mutableStateOf(stored?.port?.toString() ?: "") }
    var tls by rememberSaveable { mutableStateOf(stored?.isTls ?: false) }
    var remoteId by rememberSaveable { mutableStateOf(viewModel.remoteId.value) }
    var signalingServer by rememberSaveable { mutableStateOf(viewModel.signalingServerUrl.value) }
    // Credentials are never seeded from storage; they start empty and survive configuration
    // changes.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // safeDrawingPadding keeps the form clear of system bars, and vertical scroll lets it exceed
    // the screen height.
    Column(Modifier.fillMaxSize().safeDrawingPadding().verticalScroll(rememberScrollState()).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
            Text("Settings", style = MaterialTheme.typography.titleLarge)
        }
        Text(sessionStateText(session), Modifier.padding(vertical = 8.dp))

        Text("Server", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(host, { host = it }, label = { Text("Host") }, singleLine = true)
        OutlinedTextField(port, { port = it }, label = { Text("Port") }, singleLine = true)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(tls, { tls = it })
            Text("Use TLS")
        }
        Row {
            // Connect is enabled only when the host is not blank and the port parses as an Int, so
            // toInt in the click cannot throw. For example, "8095" gives 8095, while "80a"
            // disables the button.
            Button(
                { viewModel.connect(host, port.toInt(), tls) },
                enabled = host.isNotBlank() && port.toIntOrNull() != null,
            ) { Text("Connect") }
            // Disconnect shows for every non-Disconnected state, including Connecting and
            // Reconnecting.
            if (session !is SessionState.Disconnected) {
                OutlinedButton(viewModel::disconnect, Modifier.padding(start = 8.dp)) { Text("Disconnect") }
            }
        }

        Text("Remote connection", Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(remoteId, { remoteId = it }, label = { Text("Remote ID") }, singleLine = true)
        OutlinedTextField(signalingServer, { signalingServer = it }, label = { Text("Signaling server") }, singleLine = true)
        // Both fields must be non-blank. A remote ID that does not parse is reported through
        // message, not by disabling the button.
        Button(
            { viewModel.connectWebRTC(remoteId, signalingServer) },
            enabled = remoteId.isNotBlank() && signalingServer.isNotBlank(),
        ) { Text("Connect by remote ID") }
        // Shows the view model's single error text; the next connect attempt of either kind clears
        // it.
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        (session as? SessionState.Connected)?.let { connected ->
            Text("Account", Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium)
            // The account section appears only while Connected, never while Reconnecting.
            val auth = connected.authProcessState
            if (auth == AuthProcessState.LoggedIn) {
                // Shows the display name, falling back to the username when the display name is
                // null.
                Text("Logged in as ${connected.user?.displayName ?: connected.user?.username}")
            } else {
                OutlinedTextField(username, { username = it }, label = { Text("Username") }, singleLine = true)
                OutlinedTextField(
                    password, { password = it }, label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                // Disabled while a login is in progress, so a second request cannot start. A blank
                // password is allowed.
                Button(
                    { viewModel.login(username, password) },
                    enabled = username.isNotBlank() && auth != AuthProcessState.InProgress,
                ) { Text("Log in") }
                // A failed login shows its reason below the form, and the fields stay filled for a
                // retry.
                if (auth is AuthProcessState.Failed) Text(auth.reason, color = MaterialTheme.colorScheme.error)
            }
        }

        Text("Theme", Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium)
        // One row per ThemeSetting. Both the whole row and its radio button call setTheme, and the
        // selection follows the collected theme.
        ThemeSetting.entries.forEach { option ->
            Row(
                Modifier.selectable(theme == option, onClick = { themeViewModel.setTheme(option) }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(theme == option, onClick = { themeViewModel.setTheme(option) })
                Text(
                    when (option) {
                        // The when is exhaustive over the enum, so adding a ThemeSetting fails to
                        // compile until it gets a label here.
                        ThemeSetting.FollowSystem -> "Follow system"
                        ThemeSetting.Light -> "Light"
                        ThemeSetting.Dark -> "Dark"
                    }
                )
            }
        }
    }
}
