// Stand-in for one logged app event.
package analytics

data class LoggedEvent(val name: String)
