// Stand-in for the host SDK's background task picked by index; its work is not shown.
package tasks

class IndexedTask(val index: Int) : Runnable {
    override fun run() {
    }
}
