package io.synolio.client.webrtc.model

/**
 * A server's remote ID in its cleaned form: upper-case letters and digits only.
 */
data class RemoteId(val rawId: String) {
    companion object {
        /**
         * Dashes and whitespace are ignored and case does not matter; null unless 8 to 32 letters
         * and digits remain.
         */
        fun parse(input: String): RemoteId? {
            val cleaned = input.filterNot { it == '-' || it.isWhitespace() }.uppercase()
            val valid = cleaned.length in 8..32 && cleaned.all { it in 'A'..'Z' || it in '0'..'9' }
            return if (valid) RemoteId(cleaned) else null
        }
    }
}
