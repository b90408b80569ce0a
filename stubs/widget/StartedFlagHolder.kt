// Stands in for appcompat's toolbar menu-item listener: it knows its toolbar.
package widget

import androidx.appcompat.widget.Toolbar

class StartedFlagHolder(@JvmField val toolbar: Toolbar)
