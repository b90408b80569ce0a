// Stand-in for the AppCompat library's action mode callback (AAR only).
package actions

import android.view.MenuItem
import menu.MenuModel

interface ModeCallback {
    fun onCreateActionMode(mode: ActionModeBase, menu: MenuModel): Boolean

    fun onPrepareActionMode(mode: ActionModeBase, menu: MenuModel): Boolean

    fun onActionItemClicked(mode: ActionModeBase, item: MenuItem): Boolean

    fun onDestroyActionMode(mode: ActionModeBase)
}
