// Stand-in for androidx.work.ListenableWorker (AAR-only): a type only.
package androidx.work

open class ListenableWorker
