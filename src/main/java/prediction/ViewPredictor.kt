package prediction

import java.util.Collections
import java.util.WeakHashMap

// Predicts events for the clickable views of one screen.
class ViewPredictor(val screenName: String) {
    companion object {
        val handledViews: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())
    }
}
