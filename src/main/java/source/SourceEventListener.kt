/*
 * Receives the events of media loads, each tagged with a window index and a period id that may be
 * null.
 */
package source

import java.io.IOException

interface SourceEventListener {
    fun onLoadStarted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData)

    fun onLoadCompleted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData)

    fun onLoadCanceled(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData)

    /**
     * The error event carries the IOException and a canceled flag as well as the usual load info
     * and data.
     */
    fun onLoadError(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
        error: IOException,
        wasCanceled: Boolean
    )

    /**
     * This event and the next carry only load data, with no load info.
     */
    fun onUpstreamDiscarded(windowIndex: Int, periodId: PeriodId?, loadData: LoadData)

    fun onDownstreamFormatChanged(windowIndex: Int, periodId: PeriodId?, loadData: LoadData)
}
