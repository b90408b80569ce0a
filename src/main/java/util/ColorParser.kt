/*
 * Parses colour text into a packed ARGB int from three forms: "#" hex with 3, 6 or 8 digits,
 * rgb()/rgba() with comma-separated parts, or a fixed table of colour names. Spaces are removed
 * and the text lowercased first, so "#FF0000" and "RED" are accepted. Any other form, digit count
 * or unparsable number raises IllegalArgumentException carrying the input.
 */
package util

object ColorParser {
    private val names = mapOf(
        "aqua" to 0xFF00FFFF.toInt(), "black" to 0xFF000000.toInt(), "blue" to 0xFF0000FF.toInt(),
        "cyan" to 0xFF00FFFF.toInt(), "fuchsia" to 0xFFFF00FF.toInt(), "gray" to 0xFF808080.toInt(),
        "green" to 0xFF008000.toInt(), "lime" to 0xFF00FF00.toInt(), "magenta" to 0xFFFF00FF.toInt(),
        "maroon" to 0xFF800000.toInt(), "navy" to 0xFF000080.toInt(), "olive" to 0xFF808000.toInt(),
        "purple" to 0xFF800080.toInt(), "red" to 0xFFFF0000.toInt(), "silver" to 0xFFC0C0C0.toInt(),
        "teal" to 0xFF008080.toInt(), "transparent" to 0, "white" to 0xFFFFFFFF.toInt(),
        "yellow" to 0xFFFFFF00.toInt()
    )

    /**
     * Returns the ARGB value of a colour; in CSS an 8-digit hex has its alpha last and rgba takes
     * alpha as 0..1, otherwise alpha comes first and as 0..255.
     */
    fun parseColor(value: String, css: Boolean): Int {
        val text = value.replace(" ", "").lowercase()
        if (text.startsWith("#")) {
            val hex = text.substring(1)
            // Three digits are doubled one by one, so "f0a" becomes "ff00aa" and then takes the
            // 6-digit branch.
            val digits = if (hex.length == 3) hex.map { "$it$it" }.joinToString("") else hex
            val parsed = digits.toLongOrNull(16) ?: throw IllegalArgumentException(value)
            return when (digits.length) {
                // Six digits carry no alpha, so it is forced opaque: 336699 becomes 0xFF336699.
                6 -> (parsed or 0xFF000000L).toInt()
                // CSS order RRGGBBAA is rotated to AARRGGBB: for 11223344 the shift right by 8
                // gives 0x112233 and the low byte 0x44 moves to the top, giving 0x44112233.
                8 -> if (css) (parsed ushr 8 or (parsed and 0xFF shl 24)).toInt() else parsed.toInt()
                else -> throw IllegalArgumentException(value)
            }
        }
        if (text.startsWith("rgb(") || text.startsWith("rgba(")) {
            val parts = text.substringAfter('(').removeSuffix(")").split(",")
            try {
                val alpha = when {
                    // rgb( needs exactly three parts and rgba( exactly four; rgba with three
                    // values is rejected.
                    parts.size == 3 && text.startsWith("rgb(") -> 255
                    parts.size == 4 && text.startsWith("rgba(") ->
                        if (css) (parts[3].toFloat() * 255).toInt() else parts[3].toInt()
                    else -> throw IllegalArgumentException(value)
                }
                // Each part is shifted into its byte: rgb(255,0,0) gives 255 shl 24 or 255 shl 16,
                // that is 0xFFFF0000; a CSS alpha of 0.5 becomes (0.5 * 255).toInt() = 127.
                return alpha shl 24 or (parts[0].toInt() shl 16) or (parts[1].toInt() shl 8) or parts[2].toInt()
            } catch (e: NumberFormatException) {
                // Non-numeric parts surface as IllegalArgumentException, like every other bad
                // input.
                throw IllegalArgumentException(value, e)
            }
        }
        // The text is already lowercased, so the names table matches in any case.
        return names[text] ?: throw IllegalArgumentException(value)
    }
}
