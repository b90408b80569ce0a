/*
 * Takes the listener from the SourceList held as the adapter's second value, and passes it the
 * pair's int, the pair's period id and the load data.
 */
package playlist

import android.util.Pair
import app.core.bridge.TaggedAdapter
import source.LoadData
import source.PeriodId

/**
 * Delivers a mapped format event: kind 0 upstream discarded, 1 downstream format changed.
 */
class FormatEventTask(
    private val adapter: TaggedAdapter,
    private val pair: Pair<Int, PeriodId?>,
    private val loadData: LoadData,
    private val kind: Int
) : Runnable {
    override fun run() {
        val listener = (adapter.second as SourceList).eventListener
        // Any kind other than 0 is treated as a downstream format change.
        if (kind == 0) {
            listener.onUpstreamDiscarded(pair.first, pair.second, loadData)
        } else {
            listener.onDownstreamFormatChanged(pair.first, pair.second, loadData)
        }
    }
}
