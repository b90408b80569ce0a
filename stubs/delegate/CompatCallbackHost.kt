// Stand-in for the AppCompat library's activity callback (AAR only).
package delegate

import actions.ActionModeBase

interface CompatCallbackHost {
    fun onSupportActionModeFinished(mode: ActionModeBase?)
}
