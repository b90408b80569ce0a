package webvtt

import java.util.regex.Pattern
import util.ByteCursor

/**
 * Token reader for the CSS of WebVTT STYLE blocks.
 */
class CssParser {
    /**
     * Scratch builder reused by every token read, so a returned token must be taken as a String
     * before the next call.
     */
    val stringBuilder = StringBuilder()
    val styleInput = ByteCursor()

    companion object {
        // Group 1 is the quoted voice name inside [voice="..."]; an empty name also matches.
        @JvmField
        val voicePattern: Pattern = Pattern.compile("\\[voice=\"([^\"]*)\"\\]")

        // Group 1 is an unsigned number with optional fraction, group 2 the unit: "1.5em" gives
        // "1.5" and "em"; "-2px" or "1e2px" do not match.
        @JvmField
        val fontSizePattern: Pattern = Pattern.compile("^((?:[0-9]*\\.)?[0-9]+)(px|em|%)$")

        @JvmStatic
        fun skipWhitespaceAndComments(input: ByteCursor) {
            var skipped = true
            while (input.bytesLeft() > 0 && skipped) {
                // Peeks at the byte as a char without moving the cursor; only ASCII bytes compare
                // meaningfully.
                val c = input.data[input.position].toInt().toChar()
                skipped = true
                if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u000c') {
                    input.skip(1)
                } else if (c == '/' && input.bytesLeft() >= 2 && input.data[input.position + 1].toInt().toChar() == '*') {
                    // A comment runs to "*/" or to the end of the input.
                    var position = input.position + 3
                    while (position < input.limit && !(input.data[position - 1].toInt().toChar() == '*' && input.data[position].toInt().toChar() == '/')) {
                        position++
                    }
                    input.setPosition(Math.min(position + 1, input.limit))
                } else {
                    // Stops at the first byte that is neither whitespace nor the start of a
                    // comment.
                    skipped = false
                }
            }
        }

        @JvmStatic
        fun parseIdentifier(input: ByteCursor, builder: StringBuilder): String {
            builder.setLength(0)
            while (input.bytesLeft() > 0) {
                val c = input.data[input.position].toInt().toChar()
                // '#' and '.' count as identifier characters, so "#id" or ".cls" come back as one
                // token.
                if (c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' || c == '#' || c == '.' || c == '_' || c == '-') {
                    builder.append(c)
                    input.skip(1)
                } else {
                    break
                }
            }
            return builder.toString()
        }

        /** Null at the end of input, else an identifier or a single other character. */
        @JvmStatic
        fun parseNextToken(input: ByteCursor, builder: StringBuilder): String? {
            skipWhitespaceAndComments(input)
            if (input.bytesLeft() == 0) {
                return null
            }
            val identifier = parseIdentifier(input, builder)
            // An empty identifier means the next byte is punctuation such as '{' or ':', which is
            // returned alone as a one-character token.
            if ("" != identifier) {
                return identifier
            }
            return input.readUnsignedByte().toChar().toString()
        }
    }
}
