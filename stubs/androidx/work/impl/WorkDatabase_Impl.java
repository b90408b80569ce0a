// Stand-in for WorkManager's generated database class (AAR only).
package androidx.work.impl;

public class WorkDatabase_Impl {
}
