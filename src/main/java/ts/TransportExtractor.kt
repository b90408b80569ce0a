package ts

import app.core.bridge.TaggedAdapter

/**
 * Keeps a section reader per PID, starting with the program association table at PID 0.
 */
class TransportExtractor(val mode: Int) {
    val readers: MutableMap<Int, SectionReader> = HashMap()
    var remainingPmts = 0

    init {
        readers[0] = SectionReader(TaggedAdapter(this))
    }
}
