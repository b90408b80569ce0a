// Stand-in for the host SDK's input-view tracker: records the views it is given.
package suggested

import android.widget.EditText

class InputViewTracker {
    val tracked = mutableListOf<EditText>()

    fun trackView(view: EditText) {
        tracked.add(view)
    }
}
