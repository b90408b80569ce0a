/*
 * Is told, with a listener, when a renderer is enabled.
 */
package tracks

import source.SessionListener

interface TrackSource {
    fun onRendererEnabled(loader: SessionListener)
}
