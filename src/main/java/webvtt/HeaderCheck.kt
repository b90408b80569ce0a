package webvtt

import java.nio.charset.StandardCharsets
import parsing.InvalidContentException
import util.ByteCursor

object HeaderCheck {
    /** Consumes the first line, which must start with "WEBVTT". */
    fun validate(input: ByteCursor) {
        val line = input.readLine(StandardCharsets.UTF_8)
        if (line == null || !line.startsWith("WEBVTT")) {
            throw InvalidContentException("Expected WEBVTT. Got $line")
        }
    }
}
