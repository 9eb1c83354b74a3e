// Stand-in for the home music server, used by tests and runs: a user account from the data file.
package io.synolio.standin

import kotlinx.serialization.Serializable

@Serializable
class UserAccount(
    val userId: String,
    val username: String,
    val password: String,
    val displayName: String,
)
