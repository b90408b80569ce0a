package http

import io.ktor.http.decodeURLQueryComponent
import io.ktor.http.encodeURLParameter

object UrlCodec {

    // spaceToPlus: a space becomes + (values) instead of %20 (names).
    fun encode(value: String, spaceToPlus: Boolean): String {
        return value.encodeURLParameter(spaceToPlus)
    }

    /**
     * The mask marks the arguments left at their defaults: 1 start (0), 2 end (the length),
     * 4 plusIsSpace (false). So 15 keeps + as it is and 11 turns it into a space.
     */
    fun decode(start: Int, end: Int, mask: Int, value: String): String {
        return value.decodeURLQueryComponent(
            if (mask and 1 != 0) 0 else start,
            if (mask and 2 != 0) value.length else end,
            mask and 4 == 0
        )
    }
}
