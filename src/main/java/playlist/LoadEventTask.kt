/*
 * Takes the listener from the SourceList held as the adapter's second value, and reports a load
 * event with the pair's int, the pair's period id, the load info and the load data.
 */
package playlist

import android.util.Pair
import app.core.bridge.TaggedAdapter
import source.LoadData
import source.LoadInfo
import source.PeriodId

/**
 * Delivers a mapped load event: kind 0 started, 1 completed, 2 canceled.
 */
class LoadEventTask(
    private val adapter: TaggedAdapter,
    private val pair: Pair<Int, PeriodId?>,
    private val loadInfo: LoadInfo,
    private val loadData: LoadData,
    private val kind: Int
) : Runnable {
    override fun run() {
        val listener = (adapter.second as SourceList).eventListener
        // Kinds 0 and 1 select started and completed; every other value, not only 2, is reported
        // as a cancel.
        when (kind) {
            0 -> listener.onLoadStarted(pair.first, pair.second, loadInfo, loadData)
            1 -> listener.onLoadCompleted(pair.first, pair.second, loadInfo, loadData)
            else -> listener.onLoadCanceled(pair.first, pair.second, loadInfo, loadData)
        }
    }
}
