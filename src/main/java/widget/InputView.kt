package widget

import android.content.Context
import android.view.View

// A view that takes rich content; it keeps what it receives and consumes all of it.
open class InputView(context: Context) : View(context) {
    val received: MutableList<Any> = ArrayList()

    open fun onReceiveContent(content: Any): Any? {
        received.add(content)
        return null
    }
}
