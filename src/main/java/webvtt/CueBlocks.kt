package webvtt

import java.nio.charset.StandardCharsets
import java.util.regex.Matcher
import java.util.regex.Pattern
import util.ByteCursor

object CueBlocks {
    @JvmField
    val cueHeaderPattern: Pattern = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+)(.*)?$")

    /**
     * Reads the cue whose timing line the matcher holds, and its text up to a blank line; null if
     * a time is malformed.
     */
    fun parseCue(id: String?, matcher: Matcher, input: ByteCursor, styles: List<CssStyle>): CueInfo? {
        val startUs: Long
        val endUs: Long
        try {
            startUs = parseTimeUs(matcher.group(1)!!)
            endUs = parseTimeUs(matcher.group(2)!!)
        } catch (e: NumberFormatException) {
            return null
        }
        val text = StringBuilder()
        var line = input.readLine(StandardCharsets.UTF_8)
        while (!line.isNullOrEmpty()) {
            if (text.isNotEmpty()) {
                text.append('\n')
            }
            text.append(line.trim())
            line = input.readLine(StandardCharsets.UTF_8)
        }
        return CueInfo(id, startUs, endUs, text.toString(), styles)
    }

    // [hh:]mm:ss.ttt
    private fun parseTimeUs(time: String): Long {
        val parts = time.split(".", limit = 2)
        var seconds = 0L
        for (part in parts[0].split(":")) {
            seconds = seconds * 60 + part.toLong()
        }
        var millis = seconds * 1000
        if (parts.size == 2) {
            // the fraction is milliseconds, always three digits
            if (parts[1].length != 3) throw NumberFormatException(time)
            millis += parts[1].toLong()
        }
        return millis * 1000
    }
}
