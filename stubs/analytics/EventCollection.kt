// Stand-in for the app-events queue's collection: pending events per token, in memory.
package analytics

class EventCollection {
    val states = HashMap<TokenAppIdPair, SessionEvents>()

    fun get(token: TokenAppIdPair): SessionEvents? = states[token]

    // Total pending events over all tokens.
    fun eventCount(): Int = states.values.sumOf { it.events.size }
}
