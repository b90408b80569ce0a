// Stand-in for the host SDK's crash instrumentation: start() is counted.
package instrument

object InstrumentManager {
    @JvmStatic
    var starts: Int = 0

    @JvmStatic
    fun start() {
        starts++
    }
}
