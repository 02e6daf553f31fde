package keys

/**
 * Builds the app's broadcast action names: the parts joined with dots.
 */
object KeyUtil {
    fun join(vararg parts: String): String = parts.joinToString(".")
}
