// Stand-in for the host SDK's periodic view-indexing task; its work is not shown.
package indexing

import java.util.TimerTask

open class IndexingTask : TimerTask() {
    override fun run() {
    }
}
