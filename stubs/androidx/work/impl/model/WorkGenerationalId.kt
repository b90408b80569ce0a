// Stand-in for androidx.work.impl.model.WorkGenerationalId (AAR-only): a work id and generation.
package androidx.work.impl.model

data class WorkGenerationalId(val workSpecId: String, val generation: Int)
