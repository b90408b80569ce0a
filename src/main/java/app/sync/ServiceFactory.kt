package app.sync

/**
 * The app's foreground callbacks: kind 24 marks the app in front, 25 in the background.
 */
class ServiceFactory(private val kind: Int) : () -> Unit {
    override fun invoke() {
        CheckEnvironment.cachedClient.get()?.environment?.foreground?.value = kind == 24
    }
}
