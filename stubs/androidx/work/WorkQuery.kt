// Stand-in for androidx.work.WorkQuery (AAR-only): a type only.
package androidx.work

class WorkQuery
