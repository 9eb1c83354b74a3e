package io.synolio.client.ui.compose.home

import androidx.compose.ui.platform.UriHandler

/** Suspend callback that opens the given URL with a [UriHandler]. */
internal class HomeUriOpener(private val uriHandler: UriHandler) : suspend (String) -> Unit {
    /**
     * Suspend only to match the callback type; openUri is called directly.
     */
    override suspend fun invoke(url: String) {
        uriHandler.openUri(url)
    }
}
