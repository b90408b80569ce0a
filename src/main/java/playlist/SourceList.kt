package playlist

import android.os.Handler
import source.SourceEventListener

/**
 * The playlist's event side: events are posted to eventHandler and delivered to eventListener.
 */
class SourceList(val eventHandler: Handler, val eventListener: SourceEventListener)
