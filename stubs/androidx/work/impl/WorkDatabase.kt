// Stand-in for the work library's database: when all work was last cancelled.
package androidx.work.impl

open class WorkDatabase {
    var lastCancelAllTimeMillis: Long = 0L
}
