package app.lifecycle

// Holds the active providers; onInvalidateMenuCallback runs after every change.
class MenuHostHelper(val onInvalidateMenuCallback: Runnable) {
    val menuProviders: MutableList<MenuProvider> = ArrayList()

    fun removeMenuProvider(provider: MenuProvider) {
        menuProviders.remove(provider)
        onInvalidateMenuCallback.run()
    }
}
