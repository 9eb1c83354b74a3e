// Stand-in for the home music server, used by tests and runs: a request failure with its wire error code.
package io.synolio.standin

class ApiException(val code: Int, override val message: String) : Exception(message)
