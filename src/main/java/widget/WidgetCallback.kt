/*
 * Lets a widget be set to a mode and channel count, started, shut down, and asked whether it is
 * enabled.
 */
package widget

interface WidgetCallback {
    fun setMode(mode: Int)

    fun start()

    fun shutdown()

    fun isEnabled(): Boolean

    fun setChannelCount(channelCount: Int)
}
