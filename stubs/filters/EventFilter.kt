// Stand-in for the host SDK's event-name filter: the names and a switch.
package filters

object EventFilter {
    @JvmField
    var enabled: Boolean = false

    @JvmField
    var eventNames: HashSet<String>? = HashSet()
}
