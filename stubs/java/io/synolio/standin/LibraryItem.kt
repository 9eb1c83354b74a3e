// Stand-in for the home music server, used by tests and runs: one media item and the uris it contains.
package io.synolio.standin

import kotlinx.serialization.Serializable

@Serializable
class LibraryItem(
    val itemId: String,
    val mediaType: String,
    val name: String,
    var favorite: Boolean = false,
    var inLibrary: Boolean = true,
    var isEditable: Boolean = false,
    val children: MutableList<String> = mutableListOf(),
) {
    val uri: String get() = "library://$mediaType/$itemId"
}
