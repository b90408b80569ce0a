// Stand-in for the media player's renderer event dispatcher: reaches the player through its listener.
package sessiontrack

import player.PlayerCore

class RendererEventDispatcher(player: PlayerCore) {
    class Listener(val player: PlayerCore)

    val listener = Listener(player)
}
