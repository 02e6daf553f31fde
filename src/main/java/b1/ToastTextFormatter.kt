package b1

/**
 * Joins text pieces with nothing between them.
 */
object ToastTextFormatter {
    fun join(vararg parts: String): String = parts.joinToString("")
}
