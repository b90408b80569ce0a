// Stands in for appcompat's toolbar menu-item listener: it knows its toolbar.
package widget

import androidx.appcompat.widget.Toolbar

class ToolbarMenuItemListener(@JvmField val toolbar: Toolbar)
