// Stand-in for the AppCompat library's action mode base class (AAR only).
package actions

open class ActionModeBase
