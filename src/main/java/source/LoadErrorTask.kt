/*
 * A Runnable that passes one load error to the event listener of the SourceList held as the
 * adapter's second value. The window index and period id come from the pair.
 */
package source

import android.util.Pair
import app.core.bridge.TaggedAdapter
import java.io.IOException
import playlist.SourceList

/**
 * Delivers a mapped load error.
 */
class LoadErrorTask(
    private val adapter: TaggedAdapter,
    private val pair: Pair<Int, PeriodId?>,
    private val loadInfo: LoadInfo,
    private val loadData: LoadData,
    private val error: IOException,
    private val wasCanceled: Boolean,
    kind: Int
) : Runnable {
    /**
     * The cast throws ClassCastException if the adapter's second value is not a SourceList.
     */
    override fun run() {
        (adapter.second as SourceList).eventListener
            .onLoadError(pair.first, pair.second, loadInfo, loadData, error, wasCanceled)
    }
}
