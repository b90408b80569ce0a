// Stand-in name for the media player's renderer event dispatcher.
package sessiontrack

typealias EventDispatcher = RendererEventDispatcher
